/*
 * Shows an alert dialog whose text has the stored email put into it, and notifies the listener
 * when OK is pressed. setEmail must be called before the dialog is created, because the email is
 * substituted during localization in onCreateDialog.
 */
package com.talmelin.core.ui.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.talmelin.core.R;
import com.talmelin.core.managers.LocalizationManager;

import java.util.Arrays;

public class ValidationInvitationUserDialog extends DialogFragment implements LocalizationManager.ILocalizeListener {
    public interface IValidationInvitationUser {
        void onOk();
    }

    private IValidationInvitationUser 	listener = null;
    private String	email = null;

    private void onOkClicked(View v){
        // The dialog is dismissed before the listener is called.
        dismiss();
        if(listener != null){
            listener.onOk();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder b  = new AlertDialog.Builder(getActivity());
        View contentView =  getActivity().getLayoutInflater().inflate(R.layout.validation_invitation_user_dialog, null);
        contentView.findViewById(R.id.ok).setOnClickListener((v)-> {
            onOkClicked(v);
        });

        // Only R.id.text is handed to this listener, so only that text goes through
        // onLocalizeView.
        LocalizationManager.getInstance().localizeView(contentView, this, Arrays.asList(R.id.text));
        b.setView(contentView);
        return b.create();
    }

    @Override
    public void onLocalizeView(View view, LocalizationManager.LocalizationParams params) {
        // The localized text is the format pattern and email is its single argument; a null email
        // is formatted as "null" by a %s placeholder.
        params.text = String.format(params.text, email);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setListener(IValidationInvitationUser listener){
        this.listener = listener;
    }
}
