/*
 * Stores per-user settings in Android SharedPreferences, using the user id as the name of a
 * private preferences file so that each user's values stay apart under the same key strings. Reads
 * return fixed defaults when a key is absent. Writes go through an editor and, except for the
 * sync-date removal, are committed synchronously. Workspaces and accepted conditions are kept as
 * Gson JSON strings and rebuilt on read, the recent-users set sits in one shared file named by
 * globalPrefsName, and communication flags sit in a file named RemoteConfig. init must run before
 * any other call, since every access goes through the stored Context.
 */
package com.talmelin.core.database.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmelin.core.apis.v2.user.AcceptedCondition;
import com.talmelin.core.database.core.DBManager;
import com.talmelin.core.database.core.IDatabaseAccessibility;
import com.talmelin.core.database.core.IDatabaseManager;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.models.workspace.workspaces.Workspace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

@DBManager(name = UserPreferences.NAME)
@SuppressWarnings("unused")
public class UserPreferences implements IDatabaseManager, IDatabaseUserPreferences, IDatabaseAccessibility {

    /**
     * The DBManager annotation on the class reads its registration name through NAME, which is
     * just an alias of this value.
     */
    public final static String TAG = "UserPreferences";
    @Deprecated
    public final static String NAME = TAG;

    /**
     * Set only by init. getSharedPreferences dereferences it, so any read or write made before
     * init throws a NullPointerException.
     */
    private Context context;

    /**
     * Name of the preferences file shared by all users, holding only the recent-users set. It is
     * passed where a user id normally goes.
     */
    private final String globalPrefsName="globalPrefs";
    private final String lastServerSyncDateKey="lastServerSyncDate";
    private final String lastSearchKey="lastSearch";
    private final String lastDeskSearchKey="lastDeskSearch";

    /**
     * The background colour is kept twice, once as an int and once as a string. Each setter
     * updates only its own key, so the two can differ unless both are set.
     */
    private final String accessibilityFontSizeKey="accessibility_font_size";
    private final String accessibilityFontNameKey="accessibility_font_name";
    private final String accessibilityFontPathKey="accessibility_font_path";
    private final String accessibilityBackgroundColorKey="accessibility_background_color";
    private final String accessibilityBackgroundColorStringKey="accessibility_background_color_string";
    private final String accessibilityPageModeKey="accessibility_page_mode";

    /**
     * Keys in the per-user file. workspaces and current_workspace hold Gson JSON; the rest hold
     * plain strings, longs or booleans.
     */
    private final String currentLanguageKey="currentLanguage";
    private final String currentWorkspaceKey="current_workspace";
    private final String appIdKey="app_id";
    private final String tokenKey="token";
    private final String appNameKey="app_name";
    private final String appIconKey="app_icon";
    private final String workspacesKey="workspaces";
    private final String lastUsersKey="lastUsers";
    private final String lastViewShelfKey="lastViewShelf";
    private final String newBookInShelfKey="newBookInShelf";
    private final String lastViewAssignmentsKey="lastViewAssignments";

    private final String selectedDeskItemKey="selectedDeskItem";

    /**
     * Holds an AcceptedCondition serialised with Gson. An empty value means nothing was saved for
     * that user.
     */
    private final String acceptedConditionsKey="acceptedConditions";


    /**
     * Both dontNotify flags are only ever written as true. An absent key reads as false.
     */
    private final String dontNotifyBeforeDownloadRemovingKey="dontNotifyBeforeDownloadRemoving";


    private final String dontNotifyNoWifiBeforeDownloadKey="dontNotifyNoWifiBeforeDownload";

    /**
     * Stored natively with putStringSet rather than as JSON, unlike the other collections in this
     * class.
     */
    private final String expiredLicencesKey="expiredLicences";


    @Override
    public void init(Context context) {
        // Keeps the context for every later preferences lookup. A second call replaces it.
        this.context = context;
    }

    // Public Methods
    @SuppressLint("ApplySharedPref")
    public void deleteLastServerSyncDate(final String userID) {

        // The removal uses apply, so the disk write is queued in the background while every other
        // writer here blocks on commit. Afterwards hasLastServerSyncDate reports false and
        // getLastServerSyncDate falls back to 0.
        SharedPreferences prefs = getSharedPreferences(userID);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(lastServerSyncDateKey);
        editor.apply();
    }

    @Override
    public boolean dontNotifyBeforeDownloadRemoving(String userId) {
        // Returns false until saveDontNotifyBeforeDownloadRemoving has stored true for this same
        // user id.
        boolean notify=getSharedPreferences(userId).getBoolean(dontNotifyBeforeDownloadRemovingKey, false);
        Log.d(TAG,"dontNotifyBeforeDownloadRemoving "+userId+" "+notify);
        return notify;
    }

    @Override
    public boolean dontNotifyNoWifiBeforeDownload(String userId) {
        boolean bynotify= getSharedPreferences(userId).getBoolean(dontNotifyNoWifiBeforeDownloadKey, false);

        Log.d(TAG,"mKeyDontNotifyNoWifiBeforeDownload "+userId+" "+bynotify);
        return bynotify;
    }

    @Override
    public int getAccessibilityBackgroundColor(final String userId) {
        // Defaults to Color.WHITE, matching the #FFFFFF default of the string variant until either
        // one is set.
        return getSharedPreferences(userId).getInt(accessibilityBackgroundColorKey,Color.WHITE);
    }

    @Override
    public String getAccessibilityBackgroundColorString(final String userId) {
        return getSharedPreferences(userId).getString(accessibilityBackgroundColorStringKey,"#FFFFFF");
    }

    @Override
    public String getAccessibilityFontName(final String userId) {
        return getSharedPreferences(userId).getString(accessibilityFontNameKey, "");
    }

    @Override
    public String getAccessibilityFontPath(final String userId) {
        return getSharedPreferences(userId).getString(accessibilityFontPathKey, "");
    }

    @Override
    public int getAccessibilityFontSize(final String userId) {
        // Defaults to 100 when unset. No range is checked here or in setAccessibilityFontSize.
        return getSharedPreferences(userId).getInt(accessibilityFontSizeKey, 100);
    }

    public String getAppID(final String userId) {
        return loadStringValue(userId, appIdKey, "");
    }

    public String getAppIcon(final String userId) {
        return loadStringValue(userId, appIconKey, "");
    }

    public String getAppName(final String userId) {
        return loadStringValue(userId, appNameKey, "");
    }

    @Override
    public int getCurrentPageMode(final String userId) {
        // Defaults to 1 when no page mode was stored.
        return getSharedPreferences(userId).getInt(accessibilityPageModeKey, 1);
    }

    /**
     * When nothing is stored, the empty default reaches Gson, which returns null for empty input,
     * so callers get null rather than a Workspace.
     */
    public Workspace getCurrentWorkspace(final String userId) {
        SharedPreferences prefs = getSharedPreferences(userId);
        return new Gson().fromJson(prefs.getString(currentWorkspaceKey, ""), Workspace.class);
    }

    @Override
    public String getLastDeskSearch(final String userId) {
        return getSharedPreferences(userId).getString(lastDeskSearchKey, "");
    }

    @Override
    public String getLastSearch(final String userId) {
        return getSharedPreferences(userId).getString(lastSearchKey, "");
    }

    public long getLastServerSyncDate(final String userID) {
        return getSharedPreferences(userID).getLong(lastServerSyncDateKey, 0);
    }

    @Override
    public HashSet<String> getLastUsers() {
        // Read from the global file, not a per-user one, so the set covers every user on the
        // device.
        final String lastUsers = getSharedPreferences(globalPrefsName).getString(lastUsersKey, null);

        // The key was never written, so a fresh empty set is returned.
        if (lastUsers == null) return new HashSet<>();

        @SuppressWarnings("unchecked")
        HashSet<String> retHashSet = new Gson().fromJson(lastUsers, new TypeToken<HashSet<String>>() {}.getType());

        // Gson yields null when the stored text is the JSON literal null. For example,
        // setLastUsers(null) stores "null", and this check keeps the result non-null.
        if (retHashSet == null)
            retHashSet = new HashSet<>();

        return retHashSet;
    }

    @Override
    public long getLastViewAssignments(final String userId) {
        // Returns 0 when no view time was ever stored for this user.
        long n=getSharedPreferences(userId).getLong(lastViewAssignmentsKey, 0);
        Log.d("NOTIF","getLastViewAssignments "+userId+" "+n);
        return n;
    }

    @Override
    public long getLastViewShelf(final String userId) {
        long n=getSharedPreferences(userId).getLong(lastViewShelfKey, 0);
        Log.d("NOTIF","getLastViewShelf "+userId+" "+n);
        return n;
    }

    /**
     * Each distinct userId opens its own private file, so the same key names never clash between
     * users. globalPrefsName and RemoteConfig are passed here as file names too.
     */
    public SharedPreferences getSharedPreferences(String userId){
        return context.getSharedPreferences(userId, Context.MODE_PRIVATE);
    }

    public String getToken(final String userId) {
        return loadStringValue(userId, tokenKey, "");
    }

    public ArrayList<Workspace> getWorkspaces(final String userId) {
        SharedPreferences prefs = getSharedPreferences(userId);
        String response = prefs.getString(workspacesKey, "");
        // With no saved list, the empty default makes Gson return null, so callers must handle a
        // null list.
        return new Gson().fromJson(response, new TypeToken<ArrayList<Workspace>>() {}.getType());
    }

    public boolean hasLastServerSyncDate(final String userID) {
        // Uses contains so that a stored 0 can be told apart from an absent key, which
        // getLastServerSyncDate also reports as 0.
        return getSharedPreferences(userID).contains(lastServerSyncDateKey);
    }

    @Override
    public boolean hasNewBookInShelf(final String userId) {
        boolean n= getSharedPreferences(userId).getBoolean(newBookInShelfKey, false);
        Log.d("NOTIF","hasNewBookInShelf "+userId+" "+n);
        return n;
    }

    @Override
    public AcceptedCondition loadAcceptedConditions(final String userId) {

        String string=getSharedPreferences(userId).getString(acceptedConditionsKey, "");
        Log.d(TAG,"loadAcceptedConditions "+userId+" "+string);
        // An empty string means the conditions were never saved. A saved null is stored as "null",
        // which Gson also turns back into null.
        if (string.isEmpty())return null;
        else return new Gson().fromJson(string,AcceptedCondition.class);
    }

    @Override
    public String loadCurrentLanguage(String userId) {
        return loadStringValue(userId,currentLanguageKey,"");
    }

    @Override
    public boolean loadDontShowCommunication(String communication) {
        // The argument is appended to "communication" to form the key, so "42" gives
        // communication42 in the RemoteConfig file. saveDontShowCommunication builds the same key
        // from its own argument.
        return getSharedPreferences("RemoteConfig").getBoolean("communication"+communication,false);
    }

    public int loadIntegerValue(String userId,String key,int defaultValue){
        return getSharedPreferences(userId).getInt(key,defaultValue);
    }

    @Override
    public Set<String> loadLastExpiredLicenses(String userID){
        // A fresh empty set is the default. Android asks that a set returned by getStringSet not
        // be modified, so copy it before changing it.
        return getSharedPreferences(userID).getStringSet(expiredLicencesKey, new HashSet<String>());
    }

    @Override
    public String loadSelectedDeskItem(String userId) {
        String s=getSharedPreferences(userId).getString(selectedDeskItemKey,"");
        Log.d(TAG,"loadSelectedDeskItem "+userId+" "+s);
        return s;
    }

    /**
     * Generic accessors used by the app id, icon, name, token and language methods. Any key string
     * can be passed, so a caller's key must not collide with the keys declared above.
     */
    public String loadStringValue(String userId,String key,String defaultValue){
        return getSharedPreferences(userId).getString(key,defaultValue);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void newBookInShelf(final String userId, boolean v) {
        Log.d("NOTIF","newBookInShelf "+userId);
        // commit writes synchronously and returns whether it succeeded. That result is ignored
        // here and in the other writers.
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putBoolean(newBookInShelfKey, v);
        edit.commit();
    }


    @Override
    public void saveAcceptedConditions(String userId, AcceptedCondition acceptedCondition) {
        Log.d(TAG,"saveAcceptedConditions "+userId+" "+acceptedCondition);
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        // Gson serialises the whole object, and a null argument is stored as "null".
        edit.putString(acceptedConditionsKey, new Gson().toJson(acceptedCondition));
        edit.commit();
    }

    @Override
    public void saveCurrentLanguage(String userId, String language) {
        saveStringValue(userId,currentLanguageKey,language);
    }

    @Override
    public void saveDontNotifyBeforeDownloadRemoving(String userId) {
        Log.d(TAG,"saveDontNotifyBeforeDownloadRemoving "+userId);
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putBoolean(dontNotifyBeforeDownloadRemovingKey, true);
        edit.commit();
    }

    @Override
    public void saveDontNotifyNoWifiBeforeDownload(String userId) {
        Log.d(TAG,"saveDontNotifyNoWifiBeforeDownload "+userId);
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putBoolean(dontNotifyNoWifiBeforeDownloadKey, true);
        edit.commit();

    }

    @Override
    public void saveDontShowCommunication(String userID) {
        Log.d(TAG,"saveDontShowCommunication ");
        SharedPreferences.Editor edit = getSharedPreferences("RemoteConfig").edit();
        // Only ever writes true, so loadDontShowCommunication returns false until this has run for
        // the same argument.
        edit.putBoolean("communication"+userID, true);
        edit.commit();
    }

    @Override
    public void saveExpiredLicenses(final String userId, Set<String> expiredLicenses) {
        Log.d(TAG,"saveLastExpiredLicenses "+userId);
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        // Replaces the whole stored set instead of merging it with what loadLastExpiredLicenses
        // returned.
        edit.putStringSet(expiredLicencesKey, expiredLicenses);
        edit.commit();

    }

    /**
     * Counterpart of loadIntegerValue. It writes under whatever key is given, in the file named by
     * userId.
     */
    public void saveIntegerValue(String userId,String key,int value){
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    @Override
    public void saveLastDeskSearch(String userId, String lastDeskSearch) {
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putString(lastDeskSearchKey, lastDeskSearch);
        edit.commit();
    }

    @Override
    public void saveLastSearch(String userId, String lastSearch) {
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putString(lastSearchKey, lastSearch);
        edit.commit();
    }

    @Override
    public void saveSelectedDeskItem(String userId, String deskItem) {
        Log.d(TAG,"saveSelectedDeskItem "+userId+" "+deskItem);
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putString(selectedDeskItemKey,deskItem);
        edit.commit();
    }

    public void saveStringValue(String userId,String key,String value){
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putString(key, value);
        edit.commit();
    }

    @Override
    public void setAccessibilityBackgroundColor(final String userId, final int color) {
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        // Does not touch the string colour key. setAccessibilityBackgroundColorString has to be
        // called as well to keep the two in step.
        edit.putInt(accessibilityBackgroundColorKey, color);
        edit.commit();
    }

    @Override
    public void setAccessibilityBackgroundColorString(final String userId, final String color) {
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putString(accessibilityBackgroundColorStringKey, color);
        edit.commit();
    }

    @Override
    public void setAccessibilityFontName(final String userId, final String fontName) {
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putString(accessibilityFontNameKey, fontName);
        edit.commit();
    }

    @Override
    public void setAccessibilityFontPath(final String userId, final String fontPath) {
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putString(accessibilityFontPathKey, fontPath);
        edit.commit();
    }

    @Override
    public void setAccessibilityFontSize(final String userId, final int fontSize) {
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putInt(accessibilityFontSizeKey, fontSize);
        edit.commit();
    }

    public void setAppID(final String userId, final String appID) {
        saveStringValue(userId, appIdKey, appID);
    }

    public void setAppIcon(final String userId, final String appIcon) {
        saveStringValue(userId, appIconKey, appIcon);
    }

    public void setAppName(final String userId, final String appName) {
        saveStringValue(userId, appNameKey, appName);
    }

    @Override
    public void setCurrentPageMode(final String userId, final int pageMode) {
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putInt(accessibilityPageModeKey, pageMode);
        edit.commit();
    }

    public void setCurrentWorkspace(final String userId, Workspace workspace) {
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        // Serialised to JSON so that getCurrentWorkspace can rebuild it with Gson. A null
        // workspace is stored as "null" and reads back as null.
        String response = new Gson().toJson(workspace);
        edit.putString(currentWorkspaceKey, response);
        edit.commit();
    }

    @Override
    public void setLastUsers(HashSet<String> hashSet) {
        SharedPreferences.Editor edit = getSharedPreferences(globalPrefsName).edit();
        // The whole set is rewritten as one JSON array, and getLastUsers parses it back into a
        // HashSet.
        String response = new Gson().toJson(hashSet);
        edit.putString(lastUsersKey, response);
        edit.commit();
    }

    @Override
    public void setLastViewAssignments(final String userId, final long n) {
        // Logged under the NOTIF tag, like the other shelf and assignment view-time accessors.
        Log.d("NOTIF","setLastViewAssignments "+userId+" "+n);
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putLong(lastViewAssignmentsKey, n);
        edit.commit();
    }

    @Override
    public void setLastViewShelf(final String userId, final long n) {
        Log.d("NOTIF","setLastViewShelf "+userId+" "+n);
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        edit.putLong(lastViewShelfKey, n);
        edit.commit();
    }

    public void setToken(final String userId, final String token) {
        // Written synchronously through saveStringValue. getToken returns an empty string until
        // this has been called for the user.
        saveStringValue(userId, tokenKey, token);
    }

    public void setWorkspaces(final String userId, ArrayList<Workspace> workspaces) {
        SharedPreferences.Editor edit = getSharedPreferences(userId).edit();
        // The whole list is replaced by one JSON string. getWorkspaces reads it back with a
        // TypeToken for ArrayList<Workspace>.
        String response = new Gson().toJson(workspaces);
        edit.putString(workspacesKey, response);
        edit.commit();
    }
}
