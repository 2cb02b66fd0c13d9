/*
 * Runs the password-recovery screen. The activity takes the PasswordRecoveryFragment defined in
 * its layout, styles the screen from the app config, and acts as that fragment's listener. A send
 * click first asks the fragment whether an email was already sent; if so, it opens the login view
 * and closes. Otherwise it validates the email field and posts a forgot-password request: to the
 * "v1" API when one is registered, and to "v2" otherwise, with parameters picked by app type. One
 * shared callback sends success to handleResponse, which switches the fragment to its sent state,
 * and errors to handleError. Language and config events reapply the titles, the action bar and the
 * template.
 */
package com.talmelin.core.ui.passwordrecovery;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.talmelin.core.R;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.core.forgotpassword.APIForgotPasswordResponse;
import com.talmelin.core.apis.v1.forgotpassword.APIForgotPasswordParamsV1;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordDistribResponse;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordParamsDistrib;
import com.talmelin.core.apis.v2.forgotpassword.APIForgotPasswordParamsV2;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.events.app.ConfigChangedEvent;
import com.talmelin.core.events.app.LanguageChangedEvent;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.WorkflowManager;
import com.talmelin.core.ui.UserFormActivity;
import com.talmelin.core.utils.ImageUtils;
import com.talmelin.core.utils.Metrics;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the recovery form and receives its send and register clicks through the fragment listener
 * interface.
 */
public class PasswordRecoveryActivityGeneric extends UserFormActivity implements PasswordRecoveryFragment.OnPasswordRecoveryFragmentInteractionListener {
    /**
     * Looked up again from the fragment manager on every create, so it also points at the restored
     * instance after recreation.
     */
    private PasswordRecoveryFragment recoveryFragment;
    private ImageView backgroundImage;
    private View recoveryContainer;

    /**
     * Must run after setContentView, because both views come from the password_recovery_activity
     * layout.
     */
    private void bindViews() {
        recoveryContainer = findViewById(R.id.passwordRecoveryContainer);
        setBackgroundImage((ImageView) findViewById(R.id.background_image));
    }

    /**
     * The 600 dp width is the breakpoint. Below it, the screen is locked to portrait and the
     * action bar shows the configured header title, translated. At 600 dp or more, the bar is
     * hidden.
     */
    private void configureActionBar() {
        // Petit écran
        if(Metrics.getScreenDp(this) < 600) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            String title = LocalizationManager.getInstance().translateString(ConfigManager.getInstance().getConfigApp().screens.passwordRecovery.headerTitle.getValue());
            getSupportActionBar().setTitle(title);

            setupActionBar(true);
        }
        else
        {
            // Barre invisible.
            getSupportActionBar().hide();
        }
    }

    /**
     * Called from onCreate and after config changes. It needs bindViews to have set
     * recoveryContainer first.
     */
    private void applyTemplate() {
        recoveryContainer.setBackgroundColor(ConfigManager.getInstance().getConfigApp().screens.passwordRecovery.templates.generic.backgroundColor.getValue());
        loadBackgroundImage();
    }

    /**
     * Once the fragment reports a sent email, a send click navigates to the "login" view and
     * finishes this activity instead of sending another request. The return value tells
     * onSendClick to stop.
     */
    private boolean goToLogin() {
        if(getRecoveryFragment().emailHasBeenSent()) {
            WorkflowManager.getInstance().displayView(this, "login", true);
            finish();
            return true;
        }

        return false;
    }

    /**
     * The image is made visible only when the async loader returns true. Otherwise the view keeps
     * whatever visibility the layout gave it.
     */
    private void loadBackgroundImage() {
        ImageView imageView = getBackgroundImage();
        if(imageView != null && ImageUtils.asyncLoadImageIntoImageViewByResName(this, ConfigManager.getInstance().getConfigApp().screens.passwordRecovery.templates.generic.backgroundImage.getValue(), imageView)) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public ImageView getBackgroundImage() {
        return backgroundImage;
    }

    public PasswordRecoveryFragment getRecoveryFragment() {
        return recoveryFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When needRestartApp() returns true, none of the screen setup below runs.
        if(!needRestartApp()) {
            setTitle(LocalizationManager.getInstance().translateString("GT_AUTH_FORGOT_FORM_GROUP_ACCESS_LABEL"));

            removeTitleBar();
            configureActionBar();
            // Changement de l'attribut `content description` pour le bouton home.
            getSupportActionBar().setHomeActionContentDescription(LocalizationManager.getInstance().translateString("GT_AUTH_FORGOT_CANCEL_GROUP_ACCESS_LABEL"));
            fullscreenActivity();

            setContentView(R.layout.password_recovery_activity);
            // The fragment is restored by the fragment manager on recreation, so look it up every
            // time; the title is hidden only on a fresh start.
            FragmentManager fm = getSupportFragmentManager();
            recoveryFragment = (PasswordRecoveryFragment) fm.findFragmentById(R.id.password_recovery_fragment);
            if(savedInstanceState == null) {
                // Cacher le titre sur petit écran.
                if(Metrics.getScreenDp(this) < 600) {
                    recoveryFragment.hideTitle();
                }
            }

            // Binding and templating come last, because they look up views in the content just
            // set.
            bindViews();
            applyTemplate();
        }
    }

    @Override
    @Subscribe
    public void onEvent(LanguageChangedEvent event) {
        // Both the activity title and the action bar title are translated again, so a language
        // switch updates each of them.
        setTitle(LocalizationManager.getInstance().translateString("GT_AUTH_FORGOT_FORM_GROUP_ACCESS_LABEL"));

        String title = LocalizationManager.getInstance().translateString(ConfigManager.getInstance().getConfigApp().screens.passwordRecovery.headerTitle.getValue());
        setActionBarTitle(title);
    }

    @Override
    public void onRegisterClick() {
        WorkflowManager.getInstance().displayView(this, "register", false);
    }

    @Override
    public void onSendClick() {
        if(goToLogin()) {
            // Inutile de testé les Input une fois le mail envoyé
            return;
        }

        TextInputLayout emailView = getRecoveryFragment().getEmailView();
        // Clears any earlier error first, so a value that is now valid is not left flagged.
        emailView.setError(null);

        String email = getRecoveryFragment().getEmail();

        View focusView = null;
        boolean cancel = false;

        // Emptiness is checked before format, so a blank field gets the "required" message rather
        // than the "invalid" one.
        if (TextUtils.isEmpty(email)) {
            getRecoveryFragment().getEmailView().setError(LocalizationManager.getInstance().translateString("GT_ALERT_FIELD_REQUIRED_MSG"));
            focusView = getRecoveryFragment().getEmailView();
            cancel = true;
        } else if (!isEmailValid(email)) {
            getRecoveryFragment().getEmailView().setError(LocalizationManager.getInstance().translateString("GT_ALERT_EMAIL_INVALID_MSG"));
            focusView = getRecoveryFragment().getEmailView();
            cancel = true;
        }

        // focusView is always set when cancel is true, because both failing branches assign it.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // The progress view stays visible until handleResponse or handleError hides it.
            getRecoveryFragment().showProgress(true);

            APICallback callback = new APICallback<APIForgotPasswordResponse>() {
                @Override
                public void onSuccess(APIResponse<?> response) {
                    PasswordRecoveryActivityGeneric.this.handleResponse(response);
                }
                @Override public void onError(APIError error) {
                    PasswordRecoveryActivityGeneric.this.handleError(error);
                }
            };

            // API V1
            if(APIManager.getAPI("v1") != null) {
                // The v1 API takes precedence whenever it is registered; the app type is only
                // consulted for v2.
                APIForgotPasswordParamsV1 params = new APIForgotPasswordParamsV1(ConfigManager.getInstance().getConfigApp().editor, email);
                APIManager.getAPI("v1").forgotPassword(params, callback);
            }
            // API V2
            else {
                ConfigApp configApp = ConfigManager.getInstance().getConfigApp();
                // Lms and Library apps send the distribution request keyed by appStudio_id.
                // Specific apps send the editor-keyed V2 request with an empty third argument.
                switch (configApp.getAppType()) {
                    case Lms:
                    case Library:
                        // Distribution
                        APIForgotPasswordParamsDistrib distribParams = new APIForgotPasswordParamsDistrib(ConfigManager.getInstance().getConfigApp().appStudio_id, email);
                        APIManager.getAPI("v2").forgotPassword(distribParams, callback);
                        break;
                    case Specific:
                        APIForgotPasswordParamsV2 params = new APIForgotPasswordParamsV2(ConfigManager.getInstance().getConfigApp().editor, email, "");
                        APIManager.getAPI("v2").forgotPassword(params, callback);
                        break;
                }
            }
        }
    }

    protected void setBackgroundImage(ImageView backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    @Override
    public void setUI() {
        // Only copies the screen's enabled flag into the inherited isEnabled field.
        isEnabled = ConfigManager.getInstance().getConfigApp().screens.passwordRecovery.enabled;
    }

    private void handleResponse(APIResponse<?> response) {
        getRecoveryFragment().showProgress(false);

        APIForgotPasswordDistribResponse forgotPasswordResponse = (APIForgotPasswordDistribResponse) response.getResponse();

        // The note is shown only when services is present and greater than 1. For example,
        // services = 2 shows it, while 1 or null does not.
        getRecoveryFragment().emailSent(forgotPasswordResponse.services != null && forgotPasswordResponse.services > 1);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConfigChangedEvent event) {
        // Mettre à jour l'interface avec ses nouvelles valeurs de configuration.
        setUI();
        // The order is setUI, then the action bar, then the template, so the enabled flag is
        // refreshed before the views are restyled.
        configureActionBar();

        applyTemplate();
    }

    private void handleError(APIError error) {
        getRecoveryFragment().showProgress(false);

        // A 404 or 405 puts a translated error on the email field. Any other code shows the
        // error's own message as a long toast.
        switch(error.getCode())
        {
            case 404:
                getRecoveryFragment().getEmailView().setError(LocalizationManager.getInstance().translateString("GT_WRONG_EMAIL"));
                break;
            case 405:
                getRecoveryFragment().getEmailView().setError(LocalizationManager.getInstance().translateString("GT_ERROR_EMAIL_NOT_EXIST"));
                break;
            default:
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
