/*
 * Wraps a pluggable remote-config engine as a single shared instance: it reads JSON strings by key
 * from the engine, parses them with Gson into RemoteConfigParameter for the "communication" and
 * "maintenance" entries, and decides whether the communication is shown. Until setEngine supplies
 * an engine, fetch reports failure and both lookups return null. Display needs the flag set by
 * needToDisplayCommunication, and then a per-id "don't show" choice saved through the
 * UserPreferences database manager.
 */
package com.talmelin.core.managers.remoteconfig;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.utils.StringUtils;

import java.util.HashMap;

public class RemoteConfigManager {

    private static final RemoteConfigManager instance = new RemoteConfigManager();

    private IRemoteConfigEngine engine;
    private boolean displayCommunication;

    /**
     * Returns null when no engine is set or the string is not valid JSON; Gson also yields null
     * for a null or empty string, so callers must handle null.
     */
    private RemoteConfigParameter getParameter(String key) {
        if (engine == null) {
            return null;
        }

        String parameterJson = engine.getString(key);

        RemoteConfigParameter parameter;
        try {
            parameter = new Gson().fromJson(parameterJson, RemoteConfigParameter.class);
        }
        catch (JsonSyntaxException e) {
            return null;
        }
        return parameter;
    }

    public static RemoteConfigManager getInstance() {
        return instance;
    }

    /**
     * Picks the text for the current language from a language-keyed map and falls back to "en";
     * e.g. {"en":"Hi","fr":"Salut"} with "de" gives "Hi", and with no "en" key the result is null.
     */
    public static String getString(HashMap<String, String> descriptions, String currentLanguage) {
        if (descriptions == null) {
            return null;
        }

        String definedLanguage = currentLanguage;
        if (!descriptions.containsKey(definedLanguage)) {
            definedLanguage = "en";
        }

        return descriptions.get(definedLanguage);
    }

    /**
     * Saves the id so that shouldDisplayCommunication hides that communication later; does nothing
     * when the preferences manager is unavailable.
     */
    public void dontShowAgainCommunication(String communicationId) {
        IDatabaseUserPreferences userPreferencesManager = (IDatabaseUserPreferences)DatabaseManager.getManagerByCategory("UserPreferences");
        if (userPreferencesManager == null) {
            return;
        }

        userPreferencesManager.saveDontShowCommunication(communicationId);
    }

    /**
     * With no engine, the listener's onFailed runs at once, on the caller's thread.
     */
    public void fetch(Activity activity, IRemoteConfigEngine.IFetchResult listener) {
        if (engine == null) {
            listener.onFailed();
            return;
        }

        engine.fetch(activity, listener);
    }

    public RemoteConfigParameter getCommunication() {
        return getParameter("communication");
    }

    public IRemoteConfigEngine getEngine() {
        return engine;
    }

    public RemoteConfigParameter getMaintenance() {
        return getParameter("maintenance");
    }

    public void needToDisplayCommunication(boolean needToDisplay) {
        this.displayCommunication = needToDisplay;
    }

    public void setEngine(IRemoteConfigEngine engine) {
        this.engine = engine;
    }

    /**
     * Checks run in order: the display flag first, then a blank id (always shown), then the saved
     * preference; a missing preferences manager falls back to showing.
     */
    public boolean shouldDisplayCommunication() {
        RemoteConfigParameter communication = getCommunication();

        if (!displayCommunication) {
            return false;
        }

        // If no "id" attribute, it will be always displayed...
        if (StringUtils.isBlank(communication.id)) {
            return true;
        }

        IDatabaseUserPreferences userPreferencesManager = (IDatabaseUserPreferences)DatabaseManager.getManagerByCategory("UserPreferences");
        if (userPreferencesManager == null) {
            return true;
        }

        return !userPreferencesManager.loadDontShowCommunication(communication.id);
    }
}
