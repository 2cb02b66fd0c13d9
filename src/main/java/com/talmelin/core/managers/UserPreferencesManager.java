/*
 * Syncs the user's interface language and three list sorter choices between the local
 * user-preferences database and the server. getUserPreferences fetches the server list and passes
 * each entry to applyUserPreference, which stores it locally without sending it back and posts a
 * UsersPrefChangedEvent for sorter keys. The save methods write locally and, when sendEvent is
 * true, push the value through sendUserPreference, which does nothing while offline. A static flag
 * set by languageChangedBeforeLogin makes the next server language entry yield to the current
 * local language, which is then pushed to the server.
 */
package com.talmelin.core.managers;

import android.util.Log;

import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.user.APIUserPreference;
import com.talmelin.core.apis.v2.user.APIUserPreferences;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.database.preferences.UserPreferences;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.ui.events.UsersPrefChangedEvent;

public class UserPreferencesManager {

    /**
     * onError is called when offline or when the API reports an error. If the v2 API is not
     * available, neither method is called.
     */
    public interface UserPrefsCallback {
        void onSuccess();
        void onError();
    }

    /**
     * These are the keys used on the server and in events. Locally the sorters are stored under
     * different names, such as "store_sorter".
     */
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_DESK_STORE_SORTER = "deskStoreSorter";
    public static final String KEY_DESK_SHELF_SORTER = "deskBookSorter";
    public static final String KEY_DESK_ASSIGNMENT_SORTER = "deskAssignmentSorter";

    /**
     * Process-wide flag consumed by the first language entry that applyUserPreference handles.
     */
    private static boolean languageChanged;

    /**
     * Derived only from appId, userId and key, so the same preference for the same user and app
     * always gets the same id. String.hashCode can be negative, so the id may start with a minus
     * sign.
     */
    private static String buildPreferenceId(APIUserPreference preference) {
        return Integer.toString((preference.appId + preference.userId + preference.key).hashCode());
    }

    /**
     * Values are cast to String, and unknown keys are ignored.
     */
    private static void applyUserPreference(APIUserPreference preference) {
        switch (preference.key) {
            case KEY_LANGUAGE: {
                // A language chosen before login wins: the flag is cleared and the local language
                // is saved and pushed back with sendEvent true. Otherwise the server language is
                // applied and saved with sendEvent false, so it is not echoed back.
                if (isLanguageChanged()) {
                    resetLanguageChange();
                    saveLanguage(LocalizationManager.getInstance().getCurrentLanguage(), true);
                } else {
                    String language = (String) preference.value;
                    LocalizationManager.getInstance().setCurrentLanguage(language);
                    saveLanguage(language, false);
                }
                break;
            }
            case KEY_DESK_STORE_SORTER:
                // sendEvent is false because the value came from the server. The event lets
                // listeners refresh their sorting.
                saveStoreSorter((String) preference.value, false);
                EventsManager.getEventBus().post(new UsersPrefChangedEvent(preference.key));
                break;
            case KEY_DESK_SHELF_SORTER:
                saveShelfSorter((String) preference.value, false);
                EventsManager.getEventBus().post(new UsersPrefChangedEvent(preference.key));
                break;
            case KEY_DESK_ASSIGNMENT_SORTER:
                saveAssignmentsSorter((String) preference.value, false);
                EventsManager.getEventBus().post(new UsersPrefChangedEvent(preference.key));
                break;
            default:
                break;
        }
    }

    /**
     * Connectivity is checked before the API lookup, so an offline call fails at once through the
     * callback.
     */
    public static void getUserPreferences(final UserPrefsCallback userPrefsCallback) {
        if (!ConnectivityService.isConnected()) {
            if (userPrefsCallback != null) {
                userPrefsCallback.onError();
            }
            return;
        }
        APIServiceV2 APIService2 = (APIServiceV2) APIManager.getAPI("v2");
        if (APIService2 != null && ConnectivityService.isConnected()) {
            APIService2.getUserPreferences(UsersManager.getInstance().getUserToken(), ConfigManager.getInstance().getConfigApp().getAppStudioId(), new APICallback<APIUserPreferences>() {
                @Override
                public void onSuccess(APIResponse<?> response) {
                    APIUserPreferences apiUserPrefs = (APIUserPreferences) response.getResponse();
                    // Entries are applied in list order, so a later entry with the same key
                    // overrides an earlier one.
                    for (APIUserPreference pref : apiUserPrefs) {
                        applyUserPreference(pref);
                    }
                    Log.d("UserPreferencesManager", apiUserPrefs.toString());
                    if (userPrefsCallback != null) {
                        userPrefsCallback.onSuccess();
                    }
                }

                @Override
                public void onError(APIError error) {
                    Log.d("UserPreferencesManager", "Error: " + error.getCode());
                    if (userPrefsCallback != null) {
                        userPrefsCallback.onError();
                    }
                }
            });
        }
    }

    /**
     * Marks that the language was changed locally before login, so the next server sync keeps it
     * instead of overwriting it.
     */
    public static void languageChangedBeforeLogin() {
        languageChanged = true;
    }

    /**
     * Returns an empty string when the preferences database is missing or has no value for the
     * current user.
     */
    public static String loadAssignmentsSorter() {

        UserPreferences userPreferencesDatabaseManager = (UserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");

        return userPreferencesDatabaseManager != null ? userPreferencesDatabaseManager.loadStringValue(UsersManager.getInstance().getUserId(), "assignments_sorter", "") : "";
    }

    /**
     * Reads the stored language for the current user id.
     */
    public static String loadLanguage() {
        IDatabaseUserPreferences userPreferencesDatabaseManager = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
        return userPreferencesDatabaseManager.loadCurrentLanguage(UsersManager.getInstance().getUserId());
    }

    public static String loadShelfSorter() {

        UserPreferences userPreferencesDatabaseManager = (UserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");

        return userPreferencesDatabaseManager != null ? userPreferencesDatabaseManager.loadStringValue(UsersManager.getInstance().getUserId(), "book_sorter", "") : "";
    }

    public static String loadStoreSorter() {

        UserPreferences userPreferencesDatabaseManager = (UserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");

        return userPreferencesDatabaseManager != null ? userPreferencesDatabaseManager.loadStringValue(UsersManager.getInstance().getUserId(), "store_sorter", "") : "";
    }

    public static void resetLanguageChange() {
        languageChanged = false;
    }

    /**
     * The local write is skipped silently when the database is missing, but with sendEvent true
     * the value is still pushed to the server.
     */
    public static void saveAssignmentsSorter(String sorter, boolean sendEvent) {
        UserPreferences userPreferencesDatabaseManager = (UserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");

        if (userPreferencesDatabaseManager != null) {
            userPreferencesDatabaseManager.saveStringValue(UsersManager.getInstance().getUserId(), "assignments_sorter", sorter);
        }

        if (sendEvent) {
            sendUserPreference(KEY_DESK_ASSIGNMENT_SORTER, sorter);
        }
    }

    /**
     * Unlike the sorter saves, the database manager is used without a presence check.
     */
    public static void saveLanguage(String language, boolean sendEvent) {
        IDatabaseUserPreferences userPreferencesDatabaseManager = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
        userPreferencesDatabaseManager.saveCurrentLanguage(UsersManager.getInstance().getUserId(), language);
        if (sendEvent) {
            sendUserPreference(KEY_LANGUAGE, language);
        }
    }

    public static void saveShelfSorter(String sorter, boolean sendEvent) {
        UserPreferences userPreferencesDatabaseManager = (UserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");

        if (userPreferencesDatabaseManager != null) {
            userPreferencesDatabaseManager.saveStringValue(UsersManager.getInstance().getUserId(), "book_sorter", sorter);
        }

        if (sendEvent) {
            sendUserPreference(KEY_DESK_SHELF_SORTER, sorter);
        }
    }

    public static void saveStoreSorter(String sorter, boolean sendEvent) {
        UserPreferences userPreferencesDatabaseManager = (UserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");

        if (userPreferencesDatabaseManager != null) {
            userPreferencesDatabaseManager.saveStringValue(UsersManager.getInstance().getUserId(), "store_sorter", sorter);
        }

        if (sendEvent) {
            sendUserPreference(KEY_DESK_STORE_SORTER, sorter);
        }
    }

    /**
     * Builds a payload with a fixed version of 1 and an id that buildPreferenceId derives from the
     * fields set just before it, so appId, userId and key must be set first.
     */
    private static APIUserPreference createUserPreference(String key, Object value) {
        APIUserPreference apiUserPreference = new APIUserPreference();
        apiUserPreference.appId = ConfigManager.getInstance().getConfigApp().getAppStudioId();
        apiUserPreference.userId = UsersManager.getInstance().getUserId();
        apiUserPreference.key = key;
        apiUserPreference.id = buildPreferenceId(apiUserPreference);
        apiUserPreference.version = 1;
        apiUserPreference.value = value;
        return apiUserPreference;
    }

    /**
     * Fire-and-forget: success and failure are only logged, so a failed push is not retried.
     */
    private static void sendUserPreference(String key, Object value) {
        if (!ConnectivityService.isConnected()) {
            // no point sending this info to the cloud when offline
            return;
        }
        APIServiceV2 APIService2 = (APIServiceV2) APIManager.getAPI("v2");
        if (APIService2 != null) {
            APIUserPreference userPreference = createUserPreference(key, value);
            APIService2.sendUserPreference(UsersManager.getInstance().getUserToken(), userPreference, new APICallback<Void>() {
                @Override
                public void onSuccess(APIResponse<?> response) {
                    Log.d("UserPreferencesManager", response.toString());
                }

                @Override
                public void onError(APIError error) {
                    Log.e("UserPreferencesManager", error.getCode() + ": " + error.getMessage());
                }
            });
        }
    }

    /**
     * Read only by applyUserPreference when it handles the language key.
     */
    private static boolean isLanguageChanged() {
        return languageChanged;
    }
}
