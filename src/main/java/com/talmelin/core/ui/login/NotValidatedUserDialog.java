/*
 * Asks a user whose address is not yet validated to resend the validation or close the dialog, and
 * reports the choice to an optional listener. The localized text with id text is passed through
 * onLocalizeView, which inserts the email given to setEmail.
 */
package com.talmelin.core.ui.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.talmelin.core.R;
import com.talmelin.core.managers.LocalizationManager;

import java.util.Arrays;

public class NotValidatedUserDialog extends DialogFragment implements LocalizationManager.ILocalizeListener {

    public interface INotValidatedUser {
        public void onResend();
        public void onOk();
    }


    private String email;

    private INotValidatedUser listener = null;

    /**
     * Dismisses before notifying the listener; with no listener set, a tap only closes the dialog.
     */
    private void onResendClick(View unused)
    {
        dismiss();
        if(listener != null)
        {
            listener.onResend();
        }
    }

    private void onOkClick(View unused)
    {
        dismiss();
       if(listener != null)
       {
           listener.onOk();
       }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.not_validated_user_dialog, null);

        view.findViewById(R.id.resend).setOnClickListener(this::onResendClick);
        view.findViewById(R.id.ok).setOnClickListener(this::onOkClick);

        LocalizationManager.getInstance().localizeView(view, this, Arrays.asList(R.id.text));

        builder.setView(view);

        AlertDialog dialog = builder.create();

        return dialog;
    }

    @Override
    public void onLocalizeView(View view, LocalizationManager.LocalizationParams params)
    {
        // params.text is used as a format string, and the email value held at this call is what
        // gets inserted.
        params.text = String.format(params.text, email);
    }

    public void setEmail(String email)
    {
        this.email = email;
    }
    public void setListener(INotValidatedUser listener)
    {
        this.listener = listener;
    }
}
