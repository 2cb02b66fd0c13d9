/*
 * Offers to open a book as it is or to update it, with a "don't show again" checkbox. Each button
 * dismisses the dialog, then reports a status code and the checkbox state to the listener.
 */
package com.talmelin.core.ui.contentupdate;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talmelin.core.R;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.ui.widgets.GtUI.GtButton;

public class BookUpdateAvailableDialog extends DialogFragment {
    private IBookUpdateDialogResult listener;
    private CheckBox dontShowAgainBox;

    /**
     * Status 1 means open and 2 means update; the flag is the checkbox state at the moment of the
     * click.
     */
    public interface IBookUpdateDialogResult {
        void onResult(int status, boolean dontshowAgain);
    }

    public BookUpdateAvailableDialog() {
    }

    /**
     * The dialog is dismissed before the listener check, so it closes even when no listener is
     * set. The checkbox is still readable after dismiss because it was stored as a field in
     * onCreateDialog.
     */
    private void onUpdateClicked(View v) {
        this.dismiss();
        if (listener != null) {
            listener.onResult(2,  this.dontShowAgainBox.isChecked());
        }
    }

    private void onOpenClicked(View v) {
        this.dismiss();
        if (listener != null) {
            listener.onResult(1, this.dontShowAgainBox.isChecked());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.book_update_available_dialog, null);

        GtButton openButton = view.findViewById(R.id.open);
        GtButton updateButton = view.findViewById(R.id.update);
        // Kept as a field because the click handlers read its checked state later.
        this.dontShowAgainBox = view.findViewById(R.id.dontShowAgain);


        updateButton.setOnClickListener(this::onUpdateClicked);
        openButton.setOnClickListener(this::onOpenClicked);

        LocalizationManager.getInstance().localizeView(view);
        builder.setView(view);

        return builder.create();
    }

    public void setListener(IBookUpdateDialogResult listener) {
        this.listener = listener;
    }
}
