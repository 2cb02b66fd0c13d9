/*
 * Runs the login screen: it checks the entered email and password, picks a login route from the
 * app configuration and acts on the result. onLogInClick validates the fields and then takes one
 * of three routes. If SSO is configured it posts an SSOLoginEvent and the answer comes back
 * through onEventSSOLogged; otherwise it calls the "v2" API if one is registered, or else "v1".
 * Results reach handleResponse, which leads to completeLogin and then the next workflow view, or
 * handleError, which maps HTTP-style codes to field errors or dialogs. The binding and login
 * fragment are assigned in onCreate and read by most other methods.
 */
package com.talmelin.core.ui.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelin.core.BaseApplication;
import com.talmelin.core.R;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.core.login.APILoginResponse;
import com.talmelin.core.apis.v1.login.APILoginParamsV1;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.login.APILoginParamsDistrib;
import com.talmelin.core.apis.v2.login.APILoginParamsLMS;
import com.talmelin.core.apis.v2.login.APILoginParamsV2;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.databinding.LoginActivityBinding;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.events.login.SSOLoggedEvent;
import com.talmelin.core.events.login.SSOLoginEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.UserPreferencesManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.managers.WorkflowManager;
import com.talmelin.core.ui.AskDialog;
import com.talmelin.core.ui.UserFormActivity;
import com.talmelin.core.ui.reader.ExternalLinkActivity;
import com.talmelin.core.utils.ApplicationUtils;
import com.talmelin.core.utils.ImageUtils;
import com.talmelin.core.utils.Metrics;
import com.talmelin.core.utils.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivityGeneric extends UserFormActivity implements LoginFragment.OnLoginFragmentInteractionListener {

    /**
     * Fragment holding the email and password inputs and the progress indicator; looked up from
     * the layout in onCreate.
     */
    private LoginFragment loginFragment;
    /**
     * Inflated in onCreate after the early restart check, so it is null if that check returns.
     */
    private LoginActivityBinding binding;
    /**
     * Assigned only when a login fails with code 406.
     */
    private NotValidatedUserDialog notValidatedDialog;

    /**
     * Below 600dp the screen is locked to portrait and the localized login header shows in the
     * action bar; on wider screens the action bar is hidden. ConfigChangedEvent calls this again,
     * so the title key is read fresh from the current config.
     */
    private void configureActionBar() {
        if (Metrics.getScreenDp(this) < 600) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            String titleKey = ConfigManager.getInstance().getConfigApp().screens.login.headerTitle.getValue();
            String title = LocalizationManager.getInstance().getString(titleKey);
            getSupportActionBar().setTitle(title);
            setupActionBar(false);
        } else {
            getSupportActionBar().hide();
        }
    }

    /**
     * Background colour and image come from the generic login template config. The version text is
     * white on tablets and uses the theme's dark grey elsewhere, and it is filled in last.
     */
    private void applyStyle() {
        binding.loginContainer.setBackgroundColor(ConfigManager.getInstance().getConfigApp().screens.login.templates.generic.backgroundColor.getValue());
        loadBackgroundImage();

        if(Metrics.isTablet(this)){
            getVersionView().setTextColor(Color.WHITE);
        } else {
            getVersionView().setTextColor(ConfigManager.getInstance().getConfigApp().theme.getTheme().fontDarkGrey.getValue().intValue());
        }
        String version = ApplicationUtils.getVersion(this);
        setAppVersion(version);
    }

    /**
     * finish() removes the login screen from the task, so Back from the next view does not return
     * here.
     */
    private void goToNextView() {
        WorkflowManager.getInstance().displayNextView(this, "login", true);
        finish();
    }

    /**
     * The image view keeps its layout visibility unless the async loader returns true for the
     * configured resource name; only then is it made visible.
     */
    private void loadBackgroundImage() {
        final ImageView background = getBackgroundImage();
        if (background == null) {
            return;
        }

        if (ImageUtils.asyncLoadImageIntoImageViewByResName(this,
                ConfigManager.getInstance().getConfigApp().screens.login.templates.generic.backgroundImage.getValue(),
                background)) {
            background.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves the drawable named "login_background" at runtime; getIdentifier returns 0 when the
     * package has no such resource.
     */
    public int getBackgroundDrawableId() {
        return getResources().getIdentifier("login_background", "drawable", getBaseContext().getPackageName());
    }

    public ImageView getBackgroundImage() {
        return binding.backgroundImage;
    }


    public LoginFragment getLoginFragment() {
        return loginFragment;
    }

    @Override
    public int getLogoDrawableId() {
        // Same runtime lookup for "app_logo_generic"; yields 0 if the drawable is absent.
        return getResources().getIdentifier("app_logo_generic", "drawable", getBaseContext().getPackageName());
    }

    public TextView getVersionView() {
        return binding.version;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a restart is needed, setup stops here, so no layout, fragment or event registration
        // happens.
        if (needRestartApp()) {
            return;
        }
        setTitle(LocalizationManager.getInstance().translateString("GT_AUTH_LOGIN_FORM_GROUP_ACCESS_LABEL"));
        removeTitleBar();
        configureActionBar();
        fullscreenActivity();
        binding = LoginActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The fragment is restored by the fragment manager on recreation, so look it up every time;
        // the title is hidden only on a fresh start. The 600dp threshold matches
        // configureActionBar, where narrower screens are locked to portrait and show the title in
        // the action bar instead.
        loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.login_fragment);
        if (savedInstanceState == null) {
            if (Metrics.getScreenDp(this) < 600) {
                loginFragment.hideTitle();
            }
        }
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }
        // Must follow setContentView because applyStyle reads views through the binding.
        applyStyle();
    }

    @Override
    @Subscribe
    public void onEvent(LanguageChangedEvent event) {
        // Both the window title and the action bar title are re-translated so they follow the new
        // language.
        setTitle(LocalizationManager.getInstance().translateString("GT_AUTH_LOGIN_FORM_GROUP_ACCESS_LABEL"));

        setActionBarTitle(LocalizationManager.getInstance().getString(ConfigManager.getInstance().getConfigApp().screens.login.headerTitle.getValue()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSSOLogged(SSOLoggedEvent e) {
        if (e.getResponse() != null) {
            handleResponse(e.getResponse());
        } else {
            handleError(e.getError());
        }

    }

    @Override
    public void onForgotPasswordClick() {
        // Use the external recovery link when one is configured
        String externalLink = ConfigManager.getInstance().getConfigApp().screens.passwordRecovery.external;
        // A null value means no external recovery link, so the in-app "passwordRecovery" view
        // opens instead. Otherwise the link is passed to ExternalLinkActivity under the extra
        // "link".
        if (externalLink != null) {
            Intent internetIntent = new Intent(this, ExternalLinkActivity.class);
            internetIntent.putExtra("link", externalLink);
            startActivity(internetIntent);
        } else {
            WorkflowManager.getInstance().displayView(this, "passwordRecovery", false);
        }
    }

    @Override
    public void onLogInClick() {
        // Clears earlier error messages so only errors from this attempt remain.
        getLoginFragment().getTilEmail().setError(null);
        getLoginFragment().getTilPassword().setError(null);
        String email = getLoginFragment().getEmail().trim();
        String password = getLoginFragment().getPassword().trim();

        View focusView = null;
        boolean cancel = false;

        // Password is checked before email, so when both are empty focusView ends on the email
        // field, because the email check runs last and overwrites it.
        if (TextUtils.isEmpty(password)) {
            getLoginFragment().getTilPassword().setError(LocalizationManager.getInstance().translateString("GT_ALERT_FIELD_REQUIRED_MSG"));
            focusView = getLoginFragment().getPasswordView();
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            getLoginFragment().getTilEmail().setError(LocalizationManager.getInstance().translateString("GT_ALERT_FIELD_REQUIRED_MSG"));
            focusView = getLoginFragment().getEmailView();
            cancel = true;
        }

        // cancel is only set together with focusView, so focusView is non-null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // The email is stored as the last user before the request is sent, whatever the
            // outcome.
            UsersManager.getInstance().addLastUser(email);
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            getLoginFragment().showProgress(true);

                // Shared by the v1 and v2 routes, so both send their results to handleResponse or
                // handleError like the SSO route does.
                APICallback apiCallback = new APICallback<APILoginResponse>() {

                    @Override
                    public void onError(APIError e) {
                        handleError(e);
                    }

                    @Override
                    public void onSuccess(APIResponse<?> response) {
                        handleResponse(response);
                    }
                };
                ConfigApp configApp = ConfigManager.getInstance().getConfigApp();
                // Priority order: a configured SSO first, then a registered "v2" API, then "v1".
                if (configApp.getCurrentSSO() != null) {
                    try {
                        // The result of this route arrives later as an SSOLoggedEvent. If posting
                        // throws, an error with code 0 falls to the default branch of handleError
                        // and is shown in an information box.
                        EventsManager.getEventBus().post(new SSOLoginEvent(email, password));
                    } catch (Exception e) {
                        handleError(new APIError(0, e.getMessage()));
                    }
                } else if (APIManager.getAPI("v2") != null) {
                    // Lms and Library logins send the workspace and appStudio ids; Specific sends
                    // the editor. Each route sends the device type "androidTablet".
                    switch (configApp.getAppType()) {

                        case Lms:
                            APIManager.getAPI("v2").login(new APILoginParamsLMS(configApp.workspace_id, configApp.appStudio_id, email, password, "androidTablet"), apiCallback);
                            break;

                        case Library:
                            APIManager.getAPI("v2").login(new APILoginParamsDistrib(configApp.workspace_id, configApp.appStudio_id, email, password, "androidTablet"), apiCallback);
                            break;

                        case Specific:
                            APIManager.getAPI("v2").login(new APILoginParamsV2(ConfigManager.getInstance().getConfigApp().editor, email, password, "androidTablet"), apiCallback);
                            break;
                    }
                } else {
                    // Only the v1 route also sends a device UUID.
                    String uuid = ApplicationUtils.getUUID(this);
                    APILoginParamsV1 params = new APILoginParamsV1(ConfigManager.getInstance().getConfigApp().editor, email, password, uuid, "androidTablet");
                    APIManager.getAPI("v1").login(params, apiCallback);
                }
        }

    }

    @Override
    public void onRegisterClick() {
        WorkflowManager.getInstance().displayView(this, "register", false);
    }

    /**
     * A null value hides the version line. In test mode the target API is added on a second line
     * under the version.
     */
    public void setAppVersion(String value) {
        if (value == null) {
            getVersionView().setVisibility(View.GONE);
        } else if (getVersionView() != null) {
            getVersionView().setVisibility(View.VISIBLE);
            if (BaseApplication.getInstance().isTestMode()) {
                getVersionView().setText(value + "\n" + BaseApplication.getInstance().getTargetAPI());
            } else {
                getVersionView().setText(value);
            }
        }
    }

    @Override
    public void setUI() {
        // The inherited isEnabled flag follows the login screen's enabled setting in the config.
        isEnabled = ConfigManager.getInstance().getConfigApp().screens.login.enabled;
    }

    private void handleResponse(APIResponse<?> response) {
        // Only the payload is passed on; completeLogin receives it as a plain Object.
        Object loginResponse = response.getResponse();
        completeLogin(loginResponse);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {
        // Re-reads the enabled flag and action bar setup, since both depend on the config.
        setUI();
        configureActionBar();
    }

    private void handleError(APIError e) {
        // The spinner is hidden first for every error code.
        getLoginFragment().showProgress(false);
        switch (e.getCode()) {
            // 404 means invalid credentials: the message is set on the email field, announced for
            // accessibility, and the email field gets focus.
            case 404:
                String errorMsg = StringUtils.getString("GT_ALERT_INVALID_USERNAME_PWD_MSG");
                getLoginFragment().getTilEmail().setError(errorMsg);
                getLoginFragment().getEmailView().announceForAccessibility(errorMsg);
                getLoginFragment().getEmailView().requestFocus();
                break;

            // 406 shows a dialog for an account that is not yet validated, pre-filled with the
            // entered email. Only Resend does anything.
            case 406:
                notValidatedDialog = new NotValidatedUserDialog();
                notValidatedDialog.setEmail(getLoginFragment().getEmail());
                notValidatedDialog.setListener(new NotValidatedUserDialog.INotValidatedUser() {
                    @Override
                    public void onOk() {
                    }

                    @Override
                    public void onResend() {
                        // Resending needs the v2 API. The code goes to the current email in the
                        // current language; success shows a confirmation alert and failure is
                        // ignored.
                        APIServiceV2 apiV2 = (APIServiceV2) APIManager.getAPI("v2");
                        if (apiV2 != null) {
                            ConfigApp configApp = ConfigManager.getInstance().getConfigApp();
                            apiV2.resendActivationCode(configApp.appStudio_id, configApp.workspace_id, getLoginFragment().getEmail(), LocalizationManager.getInstance().getCurrentLanguage(), new APICallback<Void>() {
                                @Override
                                public void onError(APIError e) {
                                    // do nothing
                                }

                                @Override
                                public void onSuccess(APIResponse<?> response) {
                                    new AlertDialog.Builder(LoginActivityGeneric.this)
                                            .setMessage(LocalizationManager.getInstance().translateString("GT_ALERT_EMAIL_SENT_MSG"))
                                            .setPositiveButton(StringUtils.getString("GT_OK"), (dialog, id) -> dialog.dismiss())
                                            .show();
                                }
                            });
                        }
                    }
                });
                notValidatedDialog.show(getFragmentManager(), "NOT_VALIDATED_USER_DIALOG");
                break;
            // 409 offers to link the existing account to the service with the same trimmed
            // credentials.
            case 409:

                UserAlreadyUsedDialog dialog = new UserAlreadyUsedDialog();
                dialog.setListener(new UserAlreadyUsedDialog.IUserAlreadyUsed() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onLink() {
                        APIServiceV2 apiV2 = (APIServiceV2) APIManager.getAPI("v2");
                        if (apiV2 != null) {
                            apiV2.linkToService(getLoginFragment().getEmail().trim(), getLoginFragment().getPassword().trim(), new APICallback<Void>() {
                                @Override
                                public void onError(APIError e) {
                                    AskDialog.informationBox(LoginActivityGeneric.this, "", e.getMessage());
                                }

                                @Override
                                public void onSuccess(APIResponse<?> response) {
                                    // After a successful link, the full login runs again,
                                    // including field validation, with whatever the fields now
                                    // hold.
                                    onLogInClick();
                                }
                            });
                        }
                    }
                });
                dialog.show(getFragmentManager(), "USER_ALREADY_USED_DIALOG");
                break;
            default:
                // Any other code, including 0 from an SSO posting failure, is shown with an empty
                // title and the error message.
                AskDialog.informationBox(LoginActivityGeneric.this, "", e.getMessage());
                break;
        }
    }

    /**
     * Records the login, hides the spinner and then loads user preferences. Both callbacks move to
     * the next view, so a preferences failure never blocks a completed login.
     */
    private void completeLogin(Object apiResponse) {
        UsersManager.getInstance().login(this, apiResponse);
        getLoginFragment().showProgress(false);
        UserPreferencesManager.getUserPreferences(new UserPreferencesManager.UserPrefsCallback() {
            @Override
            public void onError() {
                goToNextView();
            }

            @Override
            public void onSuccess() {
                goToNextView();
            }
        });

    }
}
