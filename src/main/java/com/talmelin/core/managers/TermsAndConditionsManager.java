/*
 * Tracks which version of the terms and conditions the current user has accepted, stores it in the
 * user-preferences database and on the server, and asks the user to accept newer terms. One shared
 * instance holds the accepted condition in memory. Once init has registered it on the event bus, a
 * LoginEvent loads the stored condition, and getLastVersionAccepted refreshes it from the user
 * infos and posts a TermsAndConditionsEvent when the configured version is newer. The dialog
 * methods show a single non-cancelable dialog whose answer either records acceptance (in memory,
 * then on the server, then locally) or logs the user out.
 */
package com.talmelin.core.managers;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.Log;

import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.apis.v2.user.AcceptedCondition;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.config.v4.app.ConfigAppTermsAndConditions;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.events.app.TermsAndConditionsEvent;
import com.talmelin.core.events.login.LoginEvent;
import com.talmelin.core.ui.Utils;
import com.talmelin.core.ui.WebViewActivity;
import com.talmelin.core.ui.termsandconditions.NewTermsAndConditionsAvailableDialog;
import com.talmelin.core.utils.ApplicationUtils;

import org.greenrobot.eventbus.Subscribe;

public class TermsAndConditionsManager {

    /**
     * Eagerly created singleton returned by getInstance.
     */
    private static TermsAndConditionsManager instance = new TermsAndConditionsManager();

    /**
     * Null means nothing has been accepted or loaded for this user, which
     * hasNewTermsAndConditionsToValidate treats as outdated.
     */
    private AcceptedCondition acceptedCondition = null;
    /**
     * Non-null while a dialog is on screen, and used as the guard against showing a second one.
     */
    private NewTermsAndConditionsAvailableDialog validationDialog;
    private FragmentManager fragmentManager;
    private Activity activity;

    /**
     * Sends this.acceptedCondition, so the field must be set before the call, as acceptConditions
     * does. On success the local copy is saved whatever the server returns; on error nothing is
     * saved locally.
     */
    private void acceptConditionsOnServer() {

        APIServiceV2 api = (APIServiceV2) APIManager.getAPI("v2");
        if (api != null) {
            api.acceptTermsAndConditions(UsersManager.getInstance().getUserToken(), acceptedCondition, new APICallback<APILoginResponseV2>() {

                @Override
                public void onSuccess(APIResponse<?> response) {
                    AcceptedCondition acceptedCondition = ((APILoginResponseV2) response.getResponse()).getLastConditionAccepted();
                    // The server's date is adopted only when its version and url both match what
                    // was sent, so a differing reply does not overwrite the local record.
                    if (acceptedCondition != null && acceptedCondition.version.equals(TermsAndConditionsManager.this.acceptedCondition.version) && acceptedCondition.url.equals(TermsAndConditionsManager.this.acceptedCondition.url)) {
                        TermsAndConditionsManager.this.acceptedCondition.date = acceptedCondition.date;
                    }

                    TermsAndConditionsManager.this.saveAcceptedConditions(TermsAndConditionsManager.this.acceptedCondition);
                }

                @Override
                public void onError(APIError error) {
                }
            });
        }
    }

    /**
     * Opens the configured terms URL in a web view, and does nothing if the URL fails the validity
     * check.
     */
    public static void displayTermsAndConditions(Context context) {
        String privacyPolicyUrl = ConfigManager.getInstance().getConfigApp().getTermsAndConditions().url;

        if (ApplicationUtils.isWebURLValid(privacyPolicyUrl)) {
            WebViewActivity.startActivity(context, privacyPolicyUrl,"GT_TERMS_AND_CONDITIONS");
        }
    }

    public static TermsAndConditionsManager getInstance() {
        return instance;
    }

    /**
     * Only a strictly newer version replaces the held one. For example, with version 3 held, an
     * incoming 3 is ignored and an incoming 4 is kept and sent. It is written to the database only
     * after the server call succeeds.
     */
    public void acceptConditions(AcceptedCondition acceptedCondition) {
        // Either no need to memorize the accepted conditions, or new version of the terms
        if (this.acceptedCondition == null || acceptedCondition.version > this.acceptedCondition.version) {

            // Keep accepted conditions locally
            this.acceptedCondition = acceptedCondition;

            // Send to the server
            acceptConditionsOnServer();
        }
    }

    public void displayValidationDialog(Activity activity) {
        // Guard against multiple popups
        if (this.validationDialog != null)
            return;

        // Kept so that a refusal can log out from this activity.
        this.activity = activity;

        this.fragmentManager = activity.getFragmentManager();
        this.validationDialog = new NewTermsAndConditionsAvailableDialog();
        // Not cancelable, so the dialog can only close through its listener with an explicit
        // answer.
        this.validationDialog.setCancelable(false);

        this.validationDialog.setListener((accepted) -> {
            onValidationDialogResult(accepted);
        });

        // findValidationDialog looks up this same tag.
        this.validationDialog.show(this.fragmentManager, "NewTCsDialog");
    }

    /**
     * Checks, in order, the in-memory dialog, a dialog still attached to the fragment manager, and
     * whether newer terms exist. Only when all three allow it is the dialog shown.
     */
    public void displayValidationDialogIfNecessary(Activity activity) {
        // Guard against multiple popups
        if (this.validationDialog != null)
            return;

        // Test if validation dialog is showing
        if (this.findValidationDialog() == true)
            return;

        // Display the validation dialog if there is a critical reason to do so
        if (TermsAndConditionsManager.getInstance().hasNewTermsAndConditionsToValidate() == true) {
            displayValidationDialog(activity);
        }
    }

    /**
     * Has a side effect: when a fragment manager was captured by an earlier display, it replaces
     * validationDialog with the fragment found by tag, or with null.
     */
    public boolean findValidationDialog() {
        if (this.fragmentManager != null)
            this.validationDialog = (NewTermsAndConditionsAvailableDialog) this.fragmentManager.findFragmentByTag("NewTCsDialog");

        return this.validationDialog != null;
    }

    /**
     * Reloads the user infos from the server and takes their last accepted condition
     * unconditionally, then posts an event rather than showing UI directly. A null condition or an
     * error leaves the state untouched.
     */
    public void getLastVersionAccepted() {
        UsersManager.getInstance().loadUserInfos(new APICallback<APILoginResponseV2>() {
            @Override
            public void onSuccess(APIResponse<?> response) {
                Log.d("getLastVersionAccepted", "onSuccess");
                AcceptedCondition acceptedCondition = ((APILoginResponseV2) response.getResponse()).getLastConditionAccepted();

                if (acceptedCondition != null) {
                    TermsAndConditionsManager.this.setLastVersionAccepted(acceptedCondition);

                    if (TermsAndConditionsManager.this.hasNewTermsAndConditionsToValidate() == true) {

                        // Send an event to display the validation dialog
                        TermsAndConditionsManager.this.postTermsAndConditionsEvent();
                    }
                }
            }

            @Override
            public void onError(APIError error) {
            }
        });
    }

    /**
     * Returns true only when validation is mandatory, the config has terms settings, and the held
     * condition is null or older. For example, with version 2 accepted and version 3 configured it
     * returns true, and with no terms settings it returns false.
     */
    public boolean hasNewTermsAndConditionsToValidate() {
        ConfigApp configApp = ConfigManager.getInstance().getConfigApp();

        // Are conditions validation mandatory ?
        if (configApp.features.termsValidationMandatory.getValue() == false)
            return false;

        boolean dataChanged = false;

        ConfigAppTermsAndConditions tAndCSettings = configApp.getTermsAndConditions();

        if (tAndCSettings != null) {
            // Compare the accepted version with the configured one
            if (this.acceptedCondition == null || this.acceptedCondition.version < tAndCSettings.version)
                dataChanged = true;
        }

        return dataChanged;
    }

    /**
     * Registers only once, so repeated calls do not subscribe twice. Registration is needed for
     * onEvent to receive logins.
     */
    public void init() {
        if (EventsManager.getEventBus().isRegistered(this) == false)
            EventsManager.getEventBus().register(this);
    }

    @Subscribe
    public void onEvent(LoginEvent event) {
        loadAcceptedConditions();
    }

    /**
     * Unlike acceptConditions, this replaces the condition even with an older version, and it
     * saves it locally without calling the server.
     */
    public void setLastVersionAccepted(AcceptedCondition acceptedCondition) {
        this.acceptedCondition = acceptedCondition;
        saveAcceptedConditions(acceptedCondition);
    }

    private void postTermsAndConditionsEvent() {
        EventsManager.getEventBus().post(new TermsAndConditionsEvent());
    }

    private void onValidationDialogResult(boolean accepted) {
        // Cleared first so that a later display call is not blocked by the closed dialog.
        this.validationDialog = null;

        if (accepted) {

            // Pop-up closed after tapping the button : we can log the conditions as accepted
            ConfigAppTermsAndConditions termsAndConditions = ConfigManager.getInstance().getConfigApp().getTermsAndConditions();
            // The accepted condition is built from the current config's version and url, which are
            // the values hasNewTermsAndConditionsToValidate compares against.
            acceptConditions(new AcceptedCondition(termsAndConditions.version, termsAndConditions.url));
        }
        else {

            // Conditions were not accepted : reject from app
            Utils.logout(this.activity);
        }
    }

    /**
     * Stored under the current user id. If the preferences database is missing, the save is only
     * logged.
     */
    private void saveAcceptedConditions(AcceptedCondition conditions) {
        IDatabaseUserPreferences userPreferencesDatabaseManager = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");

        if (userPreferencesDatabaseManager != null) {
            userPreferencesDatabaseManager.saveAcceptedConditions(UsersManager.getInstance().getUserId(), conditions);
        }
        else {
            Log.e("T&CManager", "Unable to save accepted conditions !");
        }
    }

    /**
     * Replaces the held condition with whatever the database returns for the current user, so it
     * can become null.
     */
    private void loadAcceptedConditions() {
        IDatabaseUserPreferences userPreferencesDatabaseManager = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");

        if (userPreferencesDatabaseManager != null) {
            this.acceptedCondition = userPreferencesDatabaseManager.loadAcceptedConditions(UsersManager.getInstance().getUserId());
        }
        else {
            Log.e("T&CManager", "Unable to load accepted conditions !");
        }
    }
}
