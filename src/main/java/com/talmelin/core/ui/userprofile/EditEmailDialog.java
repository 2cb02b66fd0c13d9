/*
 * Collects a new email address and, once it passes local validation, asks the v2 API whether the
 * address is already taken before requesting the change with a critical-update token obtained
 * earlier. The token is supplied through setToken, saved in onSaveInstanceState and restored in
 * onCreateDialog when the fragment is recreated. A text watcher keeps the field's error and the
 * update button in step with the input. The update click validates again and starts
 * requestEmailChange, which chains checkEmail and resetEmail and reports the new address to the
 * listener on success.
 */
package com.talmelin.core.ui.userprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.R;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.user.APIEmailCheckBody;
import com.talmelin.core.apis.v2.user.APIResetEmailBody;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.EmailUtils;
import com.talmelin.core.utils.StringUtils;

public class EditEmailDialog extends DialogFragment {

    private TextInputLayout emailInput;
    private MaterialButton cancelButton;
    private MaterialButton updateButton;
    private CircularProgressIndicator progressIndicator;

    private IEditEmailListener listener;
    /**
     * Critical-update token sent with resetEmail; it is set by the caller through setToken and
     * kept across recreation under KEY_TOKEN.
     */
    private String token;

    private static final String KEY_TOKEN = "token";

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the token here lets onCreateDialog recover it after the fragment is recreated,
        // when this field would otherwise come back null.
        outState.putString(KEY_TOKEN, token);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Restores the saved token only when none is set yet, so a value passed through setToken
        // on the new instance wins over the saved one.
        if (savedInstanceState != null && token == null) {
            token = savedInstanceState.getString(KEY_TOKEN);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.edit_email_dialog, null);
        int primaryColor = ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue();

        emailInput = dialogLayout.findViewById(R.id.email);
        cancelButton = dialogLayout.findViewById(R.id.cancel);
        updateButton = dialogLayout.findViewById(R.id.update);
        progressIndicator = dialogLayout.findViewById(R.id.indeterminateBar);

        emailInput.setBoxStrokeColor(primaryColor);
        emailInput.setHintTextColor(ColorStateList.valueOf(primaryColor));
        emailInput.setHint(LocalizationManager.getInstance().translateString("GT_AUTH_EMAIL_OR_USERNAME_HINT"));
        emailInput.setStartIconTintList(ColorStateList.valueOf(primaryColor));
        // Empty text gets the required-field message, non-empty text that EmailUtils rejects gets
        // the invalid-address message, and only text it accepts clears the error.
        emailInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                if (s.toString().isEmpty()) {
                    emailInput.setError(LocalizationManager.getInstance().translateString("GT_ALERT_FIELD_REQUIRED_MSG"));
                } else if (!EmailUtils.isValidEmail(s.toString())) {
                    emailInput.setError(LocalizationManager.getInstance().translateString("GT_USER_PROFILE_NEW_EMAIL_INVALID_MSG"));
                } else {
                    emailInput.setError(null);
                }

                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cancelButton.setTextColor(primaryColor);

        updateButton.setBackgroundTintList(ColorUtils.getColorStateList(getContext(), primaryColor));

        cancelButton.setOnClickListener(this::onCancelClick);
        updateButton.setOnClickListener(this::onUpdateClick);

        LocalizationManager.getInstance().localizeView(dialogLayout);

        builder.setView(dialogLayout);

        // Sets the initial enabled state, since the watcher fires only on edits.
        updateButtonState();

        return builder.create();
    }

    public void setListener(IEditEmailListener listener) {
        this.listener = listener;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Repeats the watcher's checks on the untrimmed text so a click still shows the right error,
     * then refreshes the button state whichever branch ran.
     */
    private void onUpdateClick(View view) {
        String newEmail = emailInput.getEditText().getText().toString();

        if (newEmail.isEmpty()) {
            emailInput.setError(LocalizationManager.getInstance().translateString("GT_ALERT_FIELD_REQUIRED_MSG"));
        } else if (!EmailUtils.isValidEmail(newEmail)) {
            emailInput.setError(LocalizationManager.getInstance().translateString("GT_USER_PROFILE_NEW_EMAIL_INVALID_MSG"));
        } else {
            requestEmailChange(newEmail);
        }

        updateButtonState();
    }

    private void updateButtonState() {
        // The enabled state depends only on what EmailUtils decides about the current raw text.
        updateButton.setEnabled(EmailUtils.isValidEmail(emailInput.getEditText().getText().toString()));
    }

    private void requestEmailChange(String newEmail) {
        // Connectivity is checked before the service lookup and the spinner, so an offline attempt
        // shows a toast and changes nothing else.
        if (!ConnectivityService.isConnected()) {
            Toast.makeText(getActivity(), StringUtils.getString("GT_ALERT_NETWORK_UNAVAILABLE_MSG"), Toast.LENGTH_LONG).show();

            return;
        }

        APIServiceV2 service = (APIServiceV2) APIManager.getAPI("v2");

        if (service == null) {
            return;
        }

        // The spinner is shown only after a service is found, and each failure and success path
        // below hides it again.
        progressIndicator.setVisibility(View.VISIBLE);

        APIEmailCheckBody body = new APIEmailCheckBody();
        ConfigApp config = ConfigManager.getInstance().getConfigApp();

        body.email = newEmail;
        body.workspaceId = config.getWorkspaceId();

        // First check whether the address is already taken, then request the change
        service.checkEmail(UsersManager.getInstance().getUserToken(), body, new APICallback<Boolean>() {
            @Override
            public void onError(@Nullable APIError error) {
                progressIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(@NonNull APIResponse<?> response) {
                // The Boolean payload picks the branch: true stops here with the already-exists
                // error on the field, and false goes on to the second request, so resetEmail runs
                // only after checkEmail succeeds.
                if ((Boolean) response.getResponse()) {
                    progressIndicator.setVisibility(View.GONE);
                    emailInput.setError(LocalizationManager.getInstance().translateString("GT_ALERT_EMAIL_ALREADY_EXIST_MSG"));
                } else {
                    APIResetEmailBody newBody = new APIResetEmailBody();

                    // The reset body carries the stored token, the new address and the current
                    // language, and is sent with the same user token as the check.
                    newBody.criticalUpdateToken = token;
                    newBody.newEmail = newEmail;
                    newBody.lang = LocalizationManager.getInstance().getCurrentLanguage();

                    service.resetEmail(UsersManager.getInstance().getUserToken(), newBody, new APICallback<Void>() {
                        @Override
                        public void onError(@Nullable APIError error) {
                            // A failed reset hides the spinner and leaves the dialog open with the
                            // entered address.
                            progressIndicator.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(@NonNull APIResponse<?> response) {
                            progressIndicator.setVisibility(View.GONE);
                            // Dismisses first, then passes the address that was sent, not one read
                            // again from the field, to the listener if one was set.
                            EditEmailDialog.this.dismiss();

                            if (listener != null) {
                                listener.onSuccess(newEmail);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Receives the new address once resetEmail has succeeded.
     */
    public interface IEditEmailListener {

        public void onSuccess(String email);
    }
}
