/*
 * Shows a modal form that collects a login and a password, checks them against the v2
 * user-verification endpoint and hands the critical-update token it returns to a registered
 * listener. onCreateDialog inflates the layout, tints the inputs and buttons with the configured
 * primary colour, and wires the text watchers, the keyboard Done action and both buttons. The Done
 * action and the verify button both go through validateAndSubmit, which checks connectivity and
 * non-empty trimmed fields before verifyUser sends the request. The view fields are assigned only
 * in onCreateDialog, so every other method relies on it having run first, and a listener set after
 * the request completes never receives the token.
 */
package com.talmelin.core.ui.userprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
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
import com.talmelin.core.apis.v2.user.APIVerifyUserBody;
import com.talmelin.core.apis.v2.user.APIVerifyUserResponse;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.utils.ColorUtils;
import com.talmelin.core.utils.StringUtils;

public class AuthenticationDialog extends DialogFragment {

    /**
     * These view references are shared by the watchers, button handlers and API callbacks so that
     * all of them update the same dialog, and they stay null until onCreateDialog runs.
     */
    private TextInputLayout emailInput;
    private TextInputLayout passwordInput;
    private MaterialButton cancelButton;
    private MaterialButton verifyButton;
    private TextView errorText;
    private CircularProgressIndicator progressIndicator;

    /**
     * Optional receiver of the token. verifyUser checks it for null, so a dialog without a
     * listener simply dismisses on success.
     */
    private IAuthenticationListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.authentication_dialog, null);
        // The primary colour comes from the app theme config and is reused for strokes, hints,
        // icons, the cancel text and the verify button background.
        int primaryColor = ConfigManager.getInstance().getConfigApp().theme.getTheme().primaryColor.getValue();

        emailInput = dialogLayout.findViewById(R.id.email);
        passwordInput = dialogLayout.findViewById(R.id.password);
        cancelButton = dialogLayout.findViewById(R.id.cancel);
        verifyButton = dialogLayout.findViewById(R.id.verify);
        errorText = dialogLayout.findViewById(R.id.error);
        progressIndicator = dialogLayout.findViewById(R.id.indeterminateBar);

        emailInput.setBoxStrokeColor(primaryColor);
        emailInput.setHintTextColor(ColorStateList.valueOf(primaryColor));
        emailInput.setHint(LocalizationManager.getInstance().translateString("GT_AUTH_EMAIL_OR_USERNAME_HINT"));
        emailInput.setStartIconTintList(ColorStateList.valueOf(primaryColor));
        // Each field gets its own FieldWatcher, so an emptied field shows its own required-field
        // error and the verify button is re-evaluated on every edit.
        emailInput.getEditText().addTextChangedListener(new FieldWatcher(emailInput));

        passwordInput.setBoxStrokeColor(primaryColor);
        passwordInput.setHintTextColor(ColorStateList.valueOf(primaryColor));
        passwordInput.setHint(LocalizationManager.getInstance().translateString("GT_AUTH_PASSWORD_HINT"));
        passwordInput.setStartIconTintList(ColorStateList.valueOf(primaryColor));
        passwordInput.setEndIconTintList(ColorStateList.valueOf(primaryColor));
        passwordInput.getEditText().addTextChangedListener(new FieldWatcher(passwordInput));
        // Only the password field handles the keyboard action, so pressing Done there submits as
        // if verify were tapped.
        passwordInput.getEditText().setOnEditorActionListener(this::onEditorAction);

        cancelButton.setTextColor(primaryColor);

        verifyButton.setBackgroundTintList(ColorUtils.getColorStateList(getContext(), primaryColor));

        cancelButton.setOnClickListener(this::onCancelClick);
        verifyButton.setOnClickListener(this::onVerifyClick);

        LocalizationManager.getInstance().localizeView(dialogLayout);

        builder.setView(dialogLayout);

        // Needed because the watchers fire only on edits; this call makes the button match
        // whatever text the fields start with, for example disabled when both are empty.
        updateVerifyButton();

        return builder.create();
    }

    public void setListener(IAuthenticationListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only for IME_ACTION_DONE, so that event is consumed here; any other action
     * returns false and is left to the default editor handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            validateAndSubmit();

            return true;
        }

        return false;
    }

    private void onVerifyClick(View view) {
        validateAndSubmit();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * Enables verify only when both raw, untrimmed texts are non-empty, so a field holding only
     * spaces still enables it; that is why validateAndSubmit checks the trimmed values again.
     */
    private void updateVerifyButton() {
        verifyButton.setEnabled(!emailInput.getEditText().getText().toString().isEmpty() &&
                !passwordInput.getEditText().getText().toString().isEmpty());
    }

    /**
     * When offline, only a long toast is shown and no field is validated. Both fields are checked
     * before deciding, so one tap can flag both: two whitespace-only entries get two
     * required-field errors and no request.
     */
    private void validateAndSubmit() {
        if (ConnectivityService.isConnected()) {
            String email = emailInput.getEditText().getText().toString().trim();
            String password = passwordInput.getEditText().getText().toString().trim();
            boolean fieldsCorrect = true;

            if (email.isEmpty()) {
                fieldsCorrect = false;
                emailInput.setError(LocalizationManager.getInstance().translateString("GT_ALERT_FIELD_REQUIRED_MSG"));
            }

            if (password.isEmpty()) {
                fieldsCorrect = false;
                passwordInput.setError(LocalizationManager.getInstance().translateString("GT_ALERT_FIELD_REQUIRED_MSG"));
            }

            if (fieldsCorrect) {
                verifyUser(email, password);
            }
        } else {
            Toast.makeText(getActivity(), StringUtils.getString("GT_ALERT_NETWORK_UNAVAILABLE_MSG"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the spinner and hides any earlier error before the call. The login string goes into
     * the body's email field as given, together with the current user id as editor and the app and
     * workspace ids from config.
     */
    private void verifyUser(String login, String password) {
        progressIndicator.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);

        APIServiceV2 service = (APIServiceV2) APIManager.getAPI("v2");

        // Nothing is sent when APIManager has no service registered under "v2".
        if (service == null) {
            return;
        }

        APIVerifyUserBody body = new APIVerifyUserBody();
        ConfigApp config = ConfigManager.getInstance().getConfigApp();

        body.email = login;
        body.password = password;
        body.editor = UsersManager.getInstance().getUserId();
        body.app = config.getAppStudioId();
        body.workspace = config.getWorkspaceId();

        // Token expiration check is suspended for the duration of the verification call
        service.enableExpirationTokenCheck(false);

        // Both callbacks turn the expiration check back on first, so it is restored whether the
        // call fails or succeeds.
        service.verifyUser(UsersManager.getInstance().getUserToken(), body, new APICallback<APIVerifyUserResponse>() {
            @Override
            public void onError(@Nullable APIError error) {
                // A failure only swaps the spinner for the error text, which leaves the dialog
                // open for another attempt; the APIError details are not shown.
                service.enableExpirationTokenCheck(true);
                progressIndicator.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(@NonNull APIResponse<?> response) {
                service.enableExpirationTokenCheck(true);
                progressIndicator.setVisibility(View.GONE);
                // Dismisses before notifying, so the listener runs after the dialog has closed;
                // the cast assumes the response payload is an APIVerifyUserResponse.
                AuthenticationDialog.this.dismiss();

                if (listener != null) {
                    listener.onSuccess(((APIVerifyUserResponse) response.getResponse()).criticalUpdateToken);
                }
            }
        });
    }

    /**
     * A non-static inner class so it can call the dialog's updateVerifyButton. It acts only in
     * onTextChanged, and the before and after hooks do nothing.
     */
    class FieldWatcher implements TextWatcher {

        private TextInputLayout inputLayout;

        public FieldWatcher(TextInputLayout inputLayout) {
            this.inputLayout = inputLayout;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
            // Checks the whole current text rather than the changed range, so deleting the last
            // character sets the error and typing any character, even a space, clears it.
            if (s.toString().isEmpty()) {
                inputLayout.setError(LocalizationManager.getInstance().translateString("GT_ALERT_FIELD_REQUIRED_MSG"));
            } else {
                inputLayout.setError(null);
            }

            updateVerifyButton();
        }

        @Override
        public void afterTextChanged(Editable s){

        }
    }

    /**
     * Callback for a successful verification, receiving the critical-update token from the
     * response.
     */
    public interface IAuthenticationListener {

        public void onSuccess(String criticalUpdateToken);
    }
}
