/*
 * Non-cancelable dialog shown when an evaluation's time has elapsed, offering a home button and,
 * when the current assignment allows it, a report button. The assignment is read from the reader
 * engine when the dialog is created, and that decides whether the report button is shown. Each
 * button dismisses the dialog and then calls the listener's matching method. Back presses and
 * outside touches cannot close it, so a button press is the only way out, and the listener must be
 * set through setListener beforehand.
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

public class TimeElapsedDialog extends DialogFragment {

    /**
     * onReport is called by the report button, onHome by the home button.
     */
    public interface ITimeElapseDialogResult
    {
        void onReport();
        void onHome();
    }

    private Assignment assignment;
    private ITimeElapseDialogResult listener;

    /**
     * Dismisses first and then calls onHome; with no listener the click only closes the dialog.
     */
    private void onHomeClicked(View v) {
        this.dismiss();

        if(listener!=null)
        {
            listener.onHome();
        }
    }

    /**
     * Same as the home button but calls onReport.
     */
    private void onReportClicked(View v) {
        this.dismiss();

        if(listener!=null)
        {
            listener.onReport();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // define alertDialog layout + init widgets
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.assignment_evaluation_time_elapsed, null);

        ConfigAppTheme theme = ConfigManager.getInstance().getConfigApp().theme.getTheme();
        int mutedColor = theme.fontDarkGrey.getValue();
        int primaryColor = theme.primaryColor.getValue();

        Typeface fontNormalTypeFace = FontManager.getInstance().getTypeFace(getActivity(), theme.fontNormal.getValue());
        Typeface fontBoldTypeFace = FontManager.getInstance().getTypeFace(getActivity(), theme.fontBold.getValue());
        Typeface fontSemiBoldTypeFace = FontManager.getInstance().getTypeFace(getActivity(), theme.fontSemiBold.getValue());

        TextView titleText = view.findViewById(R.id.title);
        TextView textText = view.findViewById(R.id.text);
        // skipText is the home button and repeatText the report button.
        TextView skipText = view.findViewById(R.id.home);
        TextView repeatText = view.findViewById(R.id.report);

        ViewUtils.setTextTypeFace(fontBoldTypeFace, skipText);
        ViewUtils.setTextTypeFace(fontSemiBoldTypeFace, titleText);
        ViewUtils.setTextTypeFace(fontNormalTypeFace, textText);

        // Title and body use the muted theme color, and the home button gets white text.
        ViewUtils.setTextColor(mutedColor, titleText,textText);
        ViewUtils.setTextColor(0xFFFFFFFF, skipText);

        // Both buttons receive identical background settings in the muted theme color.
        ColorUtils.setBackgroundViewColors(skipText, mutedColor, mutedColor, 1);
        ColorUtils.setBackgroundViewColors(repeatText, mutedColor, mutedColor, 1);

        assignment = ReaderEngine.getInstance().getAssignment();

        // When the assignment does not allow viewing its report, the report button is removed from
        // the layout, leaving home as the only choice.
        if (!assignment.hasViewReport(false)) {
            repeatText.setVisibility(View.GONE);
        }

        if(skipText!=null) {
            skipText.setOnClickListener(this::onHomeClicked);
        }

        if(repeatText!=null) {
            repeatText.setOnClickListener(this::onReportClicked);
        }

        LocalizationManager.getInstance().localizeView(view);

        builder.setView(view);

        // Turns off back-press and outside-touch dismissal for this dialog fragment.
        setCancelable(false);

        return builder.create();
    }

    public void setListener(ITimeElapseDialogResult listener)
    {
        this.listener = listener;
    }
}
