/*
 * Confirmation dialog for quitting an evaluation, built from an inflated layout styled with the
 * configured theme's fonts and colors. Its two buttons both dismiss the dialog and then report to
 * a listener: 1 for the action button and 0 for cancel. The listener is held only in a field set
 * through setListener, so it must be set before a button is pressed for any result to be
 * delivered.
 */
package com.talmelin.core.ui.assignment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talmelin.core.R;
import com.talmelin.core.config.v4.app.ConfigAppTheme;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.FontManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.ViewUtils;

public class QuitEvaluationDialog extends DialogFragment {

    /**
     * Status 1 comes from the action button, 0 from the cancel button.
     */
    public interface IQuitEvaluationDialogResult
    {
        void onResult(int status);
    }

    private Assignment assignment;
    private IQuitEvaluationDialogResult listener;

    /**
     * Dismisses first and then reports 1; with no listener the click only closes the dialog.
     */
    private void onActionClicked(View v) {
        this.dismiss();

        if(listener!=null)
        {
            listener.onResult(1);
        }
    }

    /**
     * Same as the action button but reports 0.
     */
    private void onCancelClicked(View v) {
        this.dismiss();

        if(listener!=null)
        {
            listener.onResult(0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // define alertDialog layout + init widgets
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with no parent, since the builder supplies the dialog's own container.
        View view = getActivity().getLayoutInflater().inflate(R.layout.assignment_quit_evaluation, null);

        ConfigAppTheme theme = ConfigManager.getInstance().getConfigApp().theme.getTheme();
        int mutedColor = theme.fontDarkGrey.getValue();
        int primaryColor = theme.primaryColor.getValue();
        Typeface fontNormalTypeFace = FontManager.getInstance().getTypeFace(getActivity(), theme.fontNormal.getValue());
        Typeface fontBoldTypeFace = FontManager.getInstance().getTypeFace(getActivity(), theme.fontBold.getValue());
        Typeface fontSemiBoldTypeFace = FontManager.getInstance().getTypeFace(getActivity(), theme.fontSemiBold.getValue());

        TextView textText = view.findViewById(R.id.text);
        TextView cancelText = view.findViewById(R.id.cancel);
        TextView yesText = view.findViewById(R.id.action);

        // Both buttons share the bold face and white text, while the message uses the normal face.
        ViewUtils.setTextTypeFace(fontBoldTypeFace, cancelText, yesText);
        ViewUtils.setTextTypeFace(fontNormalTypeFace, textText);

        ViewUtils.setTextColor(0xFFFFFFFF, cancelText, yesText);

        // Both buttons receive identical background settings in the muted theme color.
        ColorUtils.setBackgroundViewColors(yesText, mutedColor, mutedColor, 1);
        ColorUtils.setBackgroundViewColors(cancelText, mutedColor, mutedColor, 1);

        // The assignment is read from the reader engine each time the dialog is created.
        assignment = ReaderEngine.getInstance().getAssignment();

        if(yesText!=null) {
            yesText.setOnClickListener(this::onActionClicked);
        }

        if(cancelText!=null) {
            cancelText.setOnClickListener(this::onCancelClicked);
        }

        // Localization runs over the whole inflated view before it is handed to the builder.
        LocalizationManager.getInstance().localizeView(view);

        builder.setView(view);

        return builder.create();
    }

    public void setListener(QuitEvaluationDialog.IQuitEvaluationDialogResult listener)
    {
        this.listener = listener;
    }
}
