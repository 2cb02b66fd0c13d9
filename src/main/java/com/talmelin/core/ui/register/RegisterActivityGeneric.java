/*
 * Runs the registration screen. onCreate either sends an already logged-in user to the next login
 * step, or shows the register_activity layout with its RegisterFragment, whose register button
 * calls onRegisterClick. onRegisterClick checks the form locally, then sends one register request:
 * through the v1 API if it exists, otherwise through v2 for Library apps. A shared callback passes
 * successes to handleRegisterResponse and failures to handleRegisterError. Success logs the user
 * in, or for a v2 reply without a session it first waits for invitation validation. Errors become
 * field errors, dialogs or a toast, chosen by status code. Config and language events reapply the
 * titles, theme and UI flags.
 */
package com.talmelin.core.ui.register;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.R;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.core.register.APIRegisterResponse;
import com.talmelin.core.apis.v1.login.APILoginResponseV1;
import com.talmelin.core.apis.v1.register.APIRegisterParamsV1;
import com.talmelin.core.apis.v1.register.APIRegisterResponseV1;
import com.talmelin.core.apis.v2.login.APILoginResponseDistrib;
import com.talmelin.core.apis.v2.register.APIRegisterParamsDistrib;
import com.talmelin.core.apis.v2.register.APIRegisterResponseDistrib;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.WorkflowManager;
import com.talmelin.core.ui.AskDialog;
import com.talmelin.core.ui.UserFormActivity;
import com.talmelin.core.utils.ApplicationUtils;
import com.talmelin.core.utils.ImageUtils;
import com.talmelin.core.utils.Metrics;
import com.talmelin.core.utils.PasswordUtils;
import com.talmelin.core.utils.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivityGeneric extends UserFormActivity implements RegisterFragment.OnRegisterFragmentInteractionListener
{

    /**
     * This is taken from the layout in onCreate. It stays null when onCreate returns early, and
     * every getRegisterFragment caller relies on it being set.
     */
    private RegisterFragment registerFragment;

    private View registerContainer;
    private ImageView backgroundImage;
    /**
     * Both dialogs are created only in response to API results, so these fields stay null until
     * such a result arrives.
     */
    private ValidationInvitationUserDialog validationInvitationUserDialog;
    private EmailAlreadyUsedDialog emailAlreadyUsedDialog;

    /**********************************************************************************************/
    /* private functions                                                                          */
    /**********************************************************************************************/

    private void bindViews()
    {
        registerContainer = findViewById(R.id.registerContainer);
        // setBackgroundImage is protected, so a subclass can supply another view or none;
        // loadBackgroundImage skips a null view.
        setBackgroundImage((ImageView) findViewById(R.id.background_image));
    }

    /**
     * This runs from the validation dialog's listener. It clears the spinner left on since the
     * register call, then opens the login view instead of logging in directly.
     */
    private void onInvitationValidated()
    {
        getRegisterFragment().showProgress(false);
        goToLoginView();
    }

    private void configureActionBar()
    {
        // Below 600 the screen is locked to portrait and gets a titled action bar; otherwise the
        // bar is hidden. For example, a value of 360 takes the first branch and 800 the second.
        if (Metrics.getScreenDp(this) < 600) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            String title = StringUtils.getString(ConfigManager.getInstance().getConfigApp().screens.register.headerTitle.getValue());
            getSupportActionBar().setTitle(title);

            setupActionBar(true);
        } else {
            getSupportActionBar().hide();
        }
    }

    private void applyTheme()
    {
        // Color and image both come from the generic register template, so a later call after a
        // config change picks up the new values.
        registerContainer.setBackgroundColor(ConfigManager.getInstance().getConfigApp().screens.register.templates.generic.backgroundColor.getValue());
        loadBackgroundImage();
    }

    private void goToLoginView()
    {
        // finish() closes the register screen after the login view is requested, so going back
        // does not return here.
        WorkflowManager.getInstance().displayView(this, "login", true);
        finish();
    }

    /**
     * This is used once a user is logged in. goToLoginView is used when the user still has to sign
     * in.
     */
    private void goToNextLoginView()
    {
        WorkflowManager.getInstance().displayNextView(this, "login", true);
        finish();
    }

    private void loadBackgroundImage()
    {
        ImageView imageView = getBackgroundImage();

        if (imageView != null) {
            // The helper reports whether the configured image name could be loaded. The view is
            // made visible only then, so a failed load leaves its visibility unchanged.
            boolean imageLoaded = ImageUtils.asyncLoadImageIntoImageViewByResName(
                    this,
                    ConfigManager.getInstance().getConfigApp().screens.register.templates.generic.backgroundImage.getValue(),
                    imageView
            );

            if (imageLoaded) {
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public ImageView getBackgroundImage() {
        return backgroundImage;
    }

    public RegisterFragment getRegisterFragment()
    {
        return registerFragment;
    }

    /**********************************************************************************************/
    /* overrides                                                                                  */
    /**********************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Stops before any title or layout work when needRestartApp reports true.
        if (needRestartApp())
            return;

        setTitle(LocalizationManager.getInstance().translateString("GT_AUTH_REGISTER_GROUP_FORM_ACCESS_LABEL"));
        removeTitleBar();

        configureActionBar();

        getSupportActionBar().setHomeActionContentDescription(LocalizationManager.getInstance().translateString("GT_AUTH_REGISTER_CANCEL_GROUP_ACCESS_LABEL"));
        fullscreenActivity();

        if (UsersManager.getInstance().hasLoggedUser()) {
            // A user who is already logged in skips the form. No layout is set, so
            // registerFragment stays null, and bindViews and applyTheme below are skipped.
            goToNextLoginView();
            return;
        } else {
            setContentView(R.layout.register_activity);
            // The fragment is restored by the fragment manager on recreation, so look it up every time
            registerFragment = (RegisterFragment) getSupportFragmentManager().findFragmentById(R.id.register_fragment);
            // hideTitle runs only on a fresh start. After recreation the fragment comes back from
            // the fragment manager instead.
            if (savedInstanceState == null) {
                if (Metrics.getScreenDp(this) < 600) {
                    registerFragment.hideTitle();
                }
            }
        }

        // These run only on the form path, because they need views from register_activity.
        bindViews();
        applyTheme();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LanguageChangedEvent event)
    {
        setTitle(LocalizationManager.getInstance().translateString("GT_AUTH_REGISTER_GROUP_FORM_ACCESS_LABEL"));
        // Both titles are looked up again, so the translated label and the configured header
        // follow the new language.
        setActionBarTitle(StringUtils.getString(ConfigManager.getInstance().getConfigApp().screens.register.headerTitle.getValue()));
    }


    /**********************************************************************************************/
    /* listener                                                                                   */
    /**********************************************************************************************/

    @Override
    public void onCancelClick()
    {

    }

    /**
     * Every check runs even after one fails, so all invalid fields show their errors together.
     * Each failure overwrites focusView, so focus lands on the last failing field in the order
     * password, email, T&C, privacy. For example, an invalid password plus an unchecked T&C box
     * puts focus on the T&C checkbox.
     */
    @Override
    public void onRegisterClick()
    {
        // Reset errors.
        getRegisterFragment().getEmailView().setError(null);
        getRegisterFragment().getPasswordView().setError(null);

        // Store values at the time of the registration attempt.
        String email = getRegisterFragment().getEmail();
        String password = getRegisterFragment().getPassword();
        String firstName = getRegisterFragment().getFirstName();
        String lastName = getRegisterFragment().getLastName();
        // The device identifier is sent only in the v1 request.
        String uuid  = ApplicationUtils.getUUID(this);

        boolean cancel = false;
        View focusView = null;

        // Password check
        if (TextUtils.isEmpty(password) || !PasswordUtils.isValidPassword(password)) {
            getRegisterFragment().getPasswordView().setError(LocalizationManager.getInstance().translateString("GT_PASSWORD_PATTERN"));
            focusView = getRegisterFragment().getPasswordView();
            cancel = true;
        }

        // Email check
        if (ConfigManager.getInstance().getConfigApp().screens.login.login_type.contains("email")) {
            // Email is checked only when the configured login types include email; otherwise an
            // empty email passes.
            if (TextUtils.isEmpty(email)) {
                getRegisterFragment().getEmailView().setError(LocalizationManager.getInstance().translateString("GT_ALERT_FIELD_REQUIRED_MSG"));
                focusView = getRegisterFragment().getEmailView();
                cancel = true;
            } else if (!isEmailValid(email)) {
                getRegisterFragment().getEmailView().setError(LocalizationManager.getInstance().translateString("GT_ALERT_EMAIL_INVALID_MSG"));
                focusView = getRegisterFragment().getEmailView();
                cancel = true;
            }
        }

        // Does user display T&Cs
        if (!getRegisterFragment().getTermsAndConditionsMessage().isEmpty()) {
            // Acceptance is required only when the fragment has a non-empty T&C message; the
            // privacy check below follows the same rule.
            if (!getRegisterFragment().getCbAcceptTC().isChecked()) {
                getRegisterFragment().displayTermsAndConditionsWarning(true);
                focusView = getRegisterFragment().getCbAcceptTC();
                cancel = true;
            }
        }

        // Does user display privacy rules
        if (!getRegisterFragment().getPrivacyRulesMessage().isEmpty()) {
            if (!getRegisterFragment().getCbAcceptPrivacy().isChecked()) {
                getRegisterFragment().displayPrivacyRulesWarning(true);
                focusView = getRegisterFragment().getCbAcceptPrivacy();
                cancel = true;
            }
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the
            // last form field with an error.
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // One callback serves both API versions. The reply's class decides the branch taken in
            // handleRegisterResponse.
            APICallback<APIRegisterResponse> callback = new APICallback<APIRegisterResponse>()
            {
                @Override
                public void onError(APIError error)
                {
                    handleRegisterError(error);
                }

                @Override
                public void onSuccess(APIResponse<?> response)
                {
                    handleRegisterResponse(response);
                }
            };

            // The spinner is turned off again by handleRegisterError, by onInvitationValidated, or
            // after a successful login in handleRegisterResponse.
            getRegisterFragment().showProgress(true);
            // v1 takes precedence; v2 is used only when no v1 API is registered. The v1 request
            // takes the configured editor, an empty string, the form fields, the UUID and the
            // fixed platform string "androidTablet".
            if (APIManager.getAPI("v1") != null) {
                APIManager.getAPI("v1").register(
                        new APIRegisterParamsV1(ConfigManager.getInstance().getConfigApp().editor, "", email, password, firstName, lastName, uuid, "androidTablet"),
                        callback
                );

            } else if (APIManager.getAPI("v2") != null) {
                ConfigApp configApp = ConfigManager.getInstance().getConfigApp();
                switch (configApp.getAppType()) {
                    case Library:
                        // v2 takes one identity field made of the first and last name joined by a
                        // space; for example "A" and "B" give "A B".
                        String identity = firstName + " " + lastName;
                        APIManager.getAPI("v2").register(
                                new APIRegisterParamsDistrib(configApp.appStudio_id, email, password, identity, configApp.workspace_id),
                                callback
                        );
                        break;
                    // Other app types send no request.
                    default:
                        break;
                }
            }
        }
    }

    protected void setBackgroundImage(ImageView imageView) {
        backgroundImage = imageView;
    }

    @Override
    public void setUI() {
        // isEnabled comes from UserFormActivity. It is set here from the register screen's enabled
        // flag in the config.
        isEnabled = ConfigManager.getInstance().getConfigApp().screens.register.enabled;
    }

    private void handleRegisterResponse(APIResponse<?> response)
    {
        // The concrete class of the reply, not which API was called, picks the path.
        if (response.getResponse() instanceof APIRegisterResponseV1) {
            APIRegisterResponseV1 response1 = (APIRegisterResponseV1) response.getResponse();
            // The login info combines the id and token from the reply with the names typed in the
            // form.
            APILoginResponseV1 loginInfos = new APILoginResponseV1();
            loginInfos.id = response1.id;
            loginInfos.token = response1.token;
            loginInfos.firstname = getRegisterFragment().getFirstName();
            loginInfos.lastname = getRegisterFragment().getLastName();
            UsersManager.getInstance().login(this, loginInfos);
            getRegisterFragment().showProgress(false);
            goToNextLoginView();

        } else if (response.getResponse() instanceof  APIRegisterResponseDistrib) {
            APIRegisterResponseDistrib response1 = (APIRegisterResponseDistrib) response.getResponse();
            APILoginResponseDistrib loginInfos = new APILoginResponseDistrib();
            loginInfos.id = response1.id;
            loginInfos.email = response1.email;
            loginInfos.identity = response1.identity;
            // Only the first app in the reply is copied into the login info.
            loginInfos.apps.add(response1.apps.get(0));

            String session = loginInfos.getSession();
            // With no session the user is not logged in here. The validation dialog is shown for
            // the typed email, and confirming it leads to the login view.
            if (session == null || session.isEmpty()) {
                validationInvitationUserDialog = new ValidationInvitationUserDialog();
                validationInvitationUserDialog.setEmail(getRegisterFragment().getEmail());
                validationInvitationUserDialog.setListener(() -> {
                    onInvitationValidated();
                });

                validationInvitationUserDialog.show(getFragmentManager(), "VALIDATION_INVITATION_USER_DIALOG");
            } else {
                UsersManager.getInstance().login(this, loginInfos);
                getRegisterFragment().showProgress(false);
                goToNextLoginView();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {
        // The three config-driven parts are applied again. applyTheme uses registerContainer,
        // which bindViews set during onCreate.
        setUI();
        configureActionBar();
        applyTheme();
    }

    private void handleRegisterError(APIError error)
    {
        // The spinner is cleared before any branch, so each error case leaves the form usable
        // again.
        getRegisterFragment().showProgress(false);

        // For example, a 409 opens the already-registered dialog, whose Login button leads to the
        // login view, while a 403 only marks the email field.
        switch (error.getCode()) {
            case 403: // ALREADY USED EMAIL
                String emailErrorMessage = LocalizationManager.getInstance().translateString("GT_ALERT_EMAIL_ALREADY_EXIST_MSG");
                getRegisterFragment().getEmailView().setError(emailErrorMessage);
                break;

            case 404:
                AskDialog.informationBox(this, "", LocalizationManager.getInstance().translateString("GT_AUTH_REGISTER_PROBLEM"));
                break;

            case 409: // ALREADY REGISTERED
                emailAlreadyUsedDialog = new EmailAlreadyUsedDialog();
                emailAlreadyUsedDialog.setListener(new EmailAlreadyUsedDialog.IEmailAlreadyUsed()
                {
                    @Override
                    public void onLogin()
                    {
                        goToLoginView();
                    }

                    // Cancel leaves the user on the form with the entered data.
                    @Override
                    public void onCancel()
                    {

                    }
                });
                // The platform fragment manager is used because EmailAlreadyUsedDialog extends
                // android.app.DialogFragment.
                emailAlreadyUsedDialog.show(getFragmentManager(), "EMAIL_ALREADY_USED_DIALOG");
                break;

            default:
                // Any other code shows the error's own message as a long toast.
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
