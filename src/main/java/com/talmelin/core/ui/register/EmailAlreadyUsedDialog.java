/*
 * A dialog fragment tells the user that an email is already registered and offers Login and Cancel
 * buttons from the email_already_used layout. Each button first dismisses the dialog, then reports
 * the choice to the listener given to setListener, if one was set. While building the view, it
 * registers the view with id text for localization through LocalizationManager, passing this
 * dialog as the localize listener.
 */
package com.talmelin.core.ui.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.talmelin.core.R;
import com.talmelin.core.managers.LocalizationManager;

import java.util.Arrays;

public class EmailAlreadyUsedDialog extends DialogFragment implements LocalizationManager.ILocalizeListener
{
    private String email;

    /**
     * This is optional. While it is null, both buttons only close the dialog.
     */
    private IEmailAlreadyUsed listener = null;

    private void onCancelClicked(View view)
    {
        // The dialog is closed before the listener runs, so navigation done by the listener
        // happens with the dialog already gone.
        dismiss();

        if (listener != null)
            listener.onCancel();
    }

    private void onLoginClicked(View view)
    {
        dismiss();

        if (listener != null)
            listener.onLogin();
    }


    /**********************************************************************************************/
    /* overrides                                                                                  */
    /**********************************************************************************************/

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout is inflated without a parent because the AlertDialog builder takes it through
        // setView.
        View view = inflater.inflate(R.layout.email_already_used, null);

        view.findViewById(R.id.cancel).setOnClickListener(view1 -> onCancelClicked(view1));
        view.findViewById(R.id.login).setOnClickListener(view12 -> onLoginClicked(view12));

        // Only the view with id text is passed for localization.
        LocalizationManager.getInstance().localizeView(view, this, Arrays.asList(R.id.text));

        builder.setView(view);

        return builder.create();
    }


    /**********************************************************************************************/
    /* listener                                                                                   */
    /**********************************************************************************************/

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setListener(IEmailAlreadyUsed listener)
    {
        this.listener = listener;
    }

    @Override
    public void onLocalizeView(View view, LocalizationManager.LocalizationParams localizationParams){

    }
    /**********************************************************************************************/
    /* class                                                                                      */
    /**********************************************************************************************/

    public interface IEmailAlreadyUsed
    {
        /**
         * onLogin follows the Login button and onCancel the Cancel button. Both are called after
         * the dialog is dismissed.
         */
        void onLogin();
        void onCancel();
    }

}
