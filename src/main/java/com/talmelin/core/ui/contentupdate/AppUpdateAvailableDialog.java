/*
 * Shows a dialog telling the user how many book and assignment updates are waiting, with Later and
 * Update buttons. The count is read from ContentManager when the dialog is built and inserted into
 * the localized text through the ILocalizeListener callback. Both buttons only forward to the
 * registered listener.
 */
package com.talmelin.core.ui.contentupdate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.talmelin.core.R;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.LocalizationManager;

import java.util.Arrays;

public class AppUpdateAvailableDialog extends DialogFragment implements LocalizationManager.ILocalizeListener {
    private IAppUpdateAvailableListener listener;
    private int updatesAvailableCount;

    public interface IAppUpdateAvailableListener {
        void onUpdateLater();
        void onCheckUpdate();
    }

    /**
     * Neither button handler dismisses the dialog; closing is left to the listener. With no
     * listener set, a click does nothing.
     */
    private void onLaterClicked(View v) {
        if (this.listener != null) {
            this.listener.onUpdateLater();
        }
    }

    private void onUpdateClicked(View v) {
        if (this.listener != null) {
            this.listener.onCheckUpdate();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.app_update_available_dialog, null);

        view.findViewById(R.id.later).setOnClickListener(this::onLaterClicked);
        view.findViewById(R.id.update).setOnClickListener(this::onUpdateClicked);

        // This must run before localizeView below, because that call leads to onLocalizeView,
        // which formats the text with this count. For example, 2 book updates plus 1 assignment
        // update gives 3.
        this.updatesAvailableCount = ContentManager.getInstance().getBookUpdatesAvailableCount() + ContentManager.getInstance().getAssignmentUpdatesAvailableCount();

        // Passes this dialog as the callback along with the id of the text view, so the count can
        // be inserted into that view's translated text.
        LocalizationManager.getInstance().localizeView(view, this, Arrays.asList(R.id.text));

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onLocalizeView(View view, LocalizationManager.LocalizationParams params) {
        // The translated string serves as the format pattern, and the stored count fills its
        // placeholder.
        params.text = String.format(params.text, this.updatesAvailableCount);
    }

    public void setListener(IAppUpdateAvailableListener listener) {
        this.listener = listener;
    }
}
