/*
 * Shows a confirmation dialog whose Cancel and update-all buttons forward to the registered
 * listener. It also carries an UpdateBookItemHolder set by the caller, which the listener side can
 * read back through getItem. Neither button dismisses the dialog here.
 */
package com.talmelin.core.ui.contentupdate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.talmelin.core.R;
import com.talmelin.core.managers.LocalizationManager;

public class UpdateConfirmationDialog extends DialogFragment {

    public interface IUpdateConfirmationListener {
        void onCancel();
        void onUpdate();
    }

    private IUpdateConfirmationListener listener;
    /**
     * Only stored and handed back, never read by the dialog itself; it is null until setItem is
     * called.
     */
    private UpdateBookItemHolder item;

    private void onCancelClicked(View v) {
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    private void onUpdateClicked(View v) {
        if (this.listener != null) {
            this.listener.onUpdate();
        }
    }

    public UpdateConfirmationDialog() {
    }

    public UpdateBookItemHolder getItem() {
        return this.item;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.update_confirm_dialog, null);

        LocalizationManager.getInstance().localizeView(view);
        builder.setView(view);

        // With no listener set, clicks on either button are ignored.
        view.findViewById(R.id.cancel).setOnClickListener(this::onCancelClicked);
        view.findViewById(R.id.update_all).setOnClickListener(this::onUpdateClicked);

        return builder.create();
    }

    public void setItem(UpdateBookItemHolder item) {
        this.item = item;
    }

    public void setListener(IUpdateConfirmationListener listener) {
        this.listener = listener;
    }
}
