/*
 * Keeps the signed-in user's session as one shared instance: credentials, avatar files on disk, a
 * set of recent user ids and a token validity period. init restores the last logged user from the
 * user database, logs it out through internalLogout when it is older than the validity period, and
 * otherwise asks the v2 API for fresh profile data and, if needFilters is set, for shelf filters.
 * login builds new credentials from one of several login response types and stores the raw
 * response as JSON with its class name; getUserInfos later rebuilds that object with Gson, so the
 * token, name and institution can be derived again. Server answers patch the credentials, and
 * saveCredentials persists them and posts a profile update event. init has to run before
 * addLastUser and the avatar path methods, because it sets lastUsers and avatarDirectory.
 */
package com.talmelin.core.managers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v1.login.APILoginResponseV1;
import com.talmelin.core.apis.v2.APIFiltersResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.login.APILoginResponseDistrib;
import com.talmelin.core.apis.v2.login.APILoginResponseLMS;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.apis.v2.user.APIUserInfos;
import com.talmelin.core.config.v4.app.ConfigFilter;
import com.talmelin.core.database.core.IDatabaseUser;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.database.preferences.UserPreferences;
import com.talmelin.core.models.LoginHistory;
import com.talmelin.core.models.UserCredentials;
import com.talmelin.core.models.workspace.workspaces.Workspace;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.ui.desk.DeskFilterManager;
import com.talmelin.core.ui.userprofile.events.UserProfileUpdateEvent;
import com.talmelin.core.utils.ImageUtils;
import com.talmelin.core.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class UsersManager {

    /**
     * The three results of checkCredentialsValidity. Only VALID makes hasLoggedUser true, and only
     * EXPIRED makes init log the user out.
     */
    public enum CredentialsValidity {
        NOCREDENTIALS,
        VALID,
        EXPIRED
    }

    public interface IUsersManagerListener {
        void onLogout(final Context context);
    }

    /**
     * Created eagerly when the class loads and returned by getInstance.
     */
    private static final UsersManager sInstance = new UsersManager();

    /**
     * Null means no user. Most string getters then return "", while getWatermark, getUserToken and
     * the avatar path getters return null.
     */
    private UserCredentials credentials;
    private String avatarDirectory;
    /**
     * Stored by displayUserTokenExpiredMessage and read back by
     * needDisplayUserTokenExpiredMessage. The error path of logout sets it to false.
     */
    private boolean userTokenExpiredMessage;

    /**
     * Millisecond timestamp used as the Glide signature in handleUserInfosResponse. A new value
     * makes Glide treat the same avatar URL as a new image instead of serving its cached bitmap.
     */
    private long avatarCacheId;
    /**
     * Loaded from user preferences in init. Being a set, it ignores duplicate ids.
     */
    private HashSet<String> lastUsers;

    /**
     * When non-null, updateDisplayName takes the username and email from it instead of from the
     * stored login response.
     */
    private APIUserInfos apiUserInfos = null;

    private IUsersManagerListener listener;

    /**
     * Age limit for credentials, in hours. 0 means they never expire. A negative value makes
     * checkCredentialsValidity report NOCREDENTIALS even when credentials are present.
     */
    private int tokenValidityPeriod;

    /**
     * When true, both init and login call fetchFilters after loading the user.
     */
    public boolean needFilters = true;
    // ------------------------------------------------

    public UsersManager(){
        // The first cache id is the time the instance was created.
        avatarCacheId = new Date().getTime();
    }

    private CredentialsValidity checkCredentialsValidity() {
        if(credentials != null) {
            if(tokenValidityPeriod == 0) {
                return CredentialsValidity.VALID;
            } else if(tokenValidityPeriod > 0) {
                // Credentials stay valid while they are younger than the validity period (in hours)
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                // Moves the clock back by the period to get a cutoff. Example: with a period of 24
                // and the time now 10:00, the cutoff is 10:00 the previous day. Credentials dated
                // 11:00 the previous day are after the cutoff and VALID; credentials dated 09:00
                // are EXPIRED.
                c.add(Calendar.HOUR_OF_DAY, -tokenValidityPeriod);
                Date lastDate = c.getTime();

                if (credentials.getDate().after(c.getTime())) {
                    return CredentialsValidity.VALID;
                } else {
                    return CredentialsValidity.EXPIRED;
                }
            }
        }
        return CredentialsValidity.NOCREDENTIALS;
    }
    private static IDatabaseUser getUserDatabase() {
        // Looks up the database manager registered under "User" and casts it. A manager of another
        // type there would throw ClassCastException.
        return (IDatabaseUser) DatabaseManager.getManagerByCategory("User");
    }

    /**
     * Asks the current API, cast to the v2 service, for the app's filters using the current user
     * token. On success the shelf filter list in the app config is replaced. Errors are ignored,
     * so the previous list stays in place.
     */
    private void fetchFilters(){
        APIServiceV2 api = (APIServiceV2) APIManager.getCurrentAPI();
        api.getFilters(ConfigManager.getInstance().getConfigApp().appStudio_id, getUserToken(), new APICallback<APIFiltersResponse>() {
            @Override
            public void onSuccess(APIResponse<?> response) {
                ArrayList<ConfigFilter> filters = ((APIFiltersResponse) response.getResponse());

                for(ConfigFilter f : filters){
                    // Flattens a "values" filter that has no filter of its own: it takes the first
                    // item's filter and drops the items. Example: type "values", blank filter,
                    // items [a, b] gives filter = a.filter and no items.
                    if(f.type.equals("values") && StringUtils.isBlank(f.filter) && f.items.size()>0){
                        f.filter = f.items.get(0).filter;
                        f.items.clear();
                    }
                }

                // Clearing and then refilling keeps the same list object that the config already
                // holds, rather than assigning a new one.
                ConfigManager.getInstance().getConfigApp().screens.shelf.filters.clear();
                ConfigManager.getInstance().getConfigApp().screens.shelf.filters.addAll(filters);
            }

            @Override
            public void onError(APIError error) {
            }
        });
    }

    // ------------------------------------------------
    // Static methods
    public static UsersManager getInstance() {
        return sInstance;
    }

    public static ArrayList<String> getUsersHistory(Context context) {
        // User ids come from the user database, not from the in-memory lastUsers set.
        return getUserDatabase().getUserIds(context);
    }

    // ------------------------------------------------
    // Public methods
    public void addLastUser(String userId) {
        // HashSet.add returns false for an id already present, so preferences are written only
        // when the set actually grows.
        if(lastUsers.add(userId)){
            ((IDatabaseUserPreferences)DatabaseManager.getManagerByCategory("UserPreferences")).setLastUsers(lastUsers);
        }
    }

    // Avatar manipulation
    public void acceptTmpAvatar() {
        // Needs credentials: the path getter returns null without them, and new File(null) throws
        // NullPointerException.
        File tmpFile = new File(getTmpAvatarFullPath());
        File avatarFile = new File(getAvatarFullPath());
        // The current avatar is deleted first so the temporary file can be renamed onto its name.
        // File.renameTo onto an existing file can fail on some platforms.
        avatarFile.delete();
        tmpFile.renameTo(avatarFile);
    }

    public void deleteAvatar() {
        File f = new File(getAvatarFullPath());
        f.delete();
    }

    public void deleteTmpAvatar() {
        String path = getTmpAvatarFullPath();
        // Returns before any File is built from a blank path. The exists check below then skips
        // files that are already missing.
        if(StringUtils.isBlank(path)){
            return;
        }
        File tmpFile = new File(path);
        if(tmpFile.exists()) {
            tmpFile.delete();
        }
    }


    public void displayUserTokenExpiredMessage(boolean userTokenExpiredMessage) {
        // Only records the flag; nothing is shown from here.
        this.userTokenExpiredMessage = userTokenExpiredMessage;
    }

    public void displayUsers(Context context) {
        // Delegates fully to the user database.
        getUserDatabase().displayAllLoggedUsers(context);
    }

    // Getters - simple or medium complexity
    public String getAvatar() {
        return credentials != null ? credentials.getAvatar() : "";
    }

    public long getAvatarCacheId() {
        return avatarCacheId;
    }

    public String getAvatarFullPath() {
        // Built as avatarDirectory/userId.png; for user "42" that is <dir>/42.png. The temporary
        // variant below is <dir>/42_tmp.png. Both return null without credentials.
        return credentials != null ? avatarDirectory + "/" + credentials.getUserId() + ".png" : null;
    }

    public UserCredentials getCurrentCredentials() {
        return credentials;
    }
    public Workspace getCurrentWorkspace(Context context) {
        // Reads the stored last-logged-user record, not the in-memory credentials, so it sees what
        // setCurrentWorkspace saved. It needs that record to exist.
        return getUserDatabase().loadLastLoggedUser(context).getWorkspace();
    }

    public String getDisplayName() {
        String result = credentials!=null? credentials.getDisplayName() : "";
        // Logs the resolved name at debug level on every call.
        Log.d("DisplayName", result);
        return result;
    }

    public String getEmail() {
        return credentials != null ? credentials.getEmail() : "";
    }

    public String getInstitutionId() {
        return credentials != null ? credentials.getInstitutionId() : "";
    }

    public String getInstitutionSession() {
        return credentials != null ? credentials.getInstitutionSession() : "";
    }

    public HashSet<String> getLastUsers() {
        return lastUsers;
    }

    public String getTmpAvatarFullPath() {
        return credentials != null ? avatarDirectory + "/" + credentials.getUserId() + "_tmp.png" : null;
    }

    public String getUserId() {
        return credentials != null ? credentials.getUserId() : "";
    }

    // Getters - Complex
    public Object getUserInfos() {
        // Passing null makes getUserInfosFromCredentials fall back to the current credentials, so
        // this returns null when no user is loaded.
        return getUserInfosFromCredentials((UserCredentials) null);
    }
    public String getUserToken() {
        if (credentials == null) {
            return null;
        }
        String token = null;
        Object userInfos = getUserInfos();
        // The branches are tested in this order, so an object that matches several types takes the
        // first one. V1 responses and APIUserInfos fall through, and the token stays null.
        if (userInfos instanceof  APILoginResponseDistrib) {
            token = ((APILoginResponseDistrib) userInfos).getSession();
        } else if (userInfos instanceof APILoginResponseLMS) {
            APILoginResponseLMS userInfosLMS = (APILoginResponseLMS) userInfos;
            token = userInfosLMS.getSession();
            // For LMS users, the first institution's session replaces the account session whenever
            // any institution is listed.
            if (userInfosLMS.institutions.size() > 0) {
                token = userInfosLMS.institutions.get(0).getSession();
            }
        } else if (userInfos instanceof APILoginResponseV2) {
            APILoginResponseV2 userInfosV2 = (APILoginResponseV2) userInfos;
            // The session is preferred over the plain token, and a listed institution's session
            // overrides both.
            token = userInfosV2.session != null ? userInfosV2.session : userInfosV2.token;
            if (userInfosV2.institutions.size() > 0) {
                token = userInfosV2.institutions.get(0).getSession();
            }
        }
        return token;
    }
    public String getWatermark() {
        // Unlike most getters this returns null, not "", when there is no user or no stored
        // watermark.
        return credentials != null &&  credentials.getWatermark() != null ? credentials.getWatermark() : null;
    }

    public ArrayList<Workspace> getWorkspaces(Context context) {
        return getUserDatabase().loadLastLoggedUser(context).getWorkspaces();
    }

    // Tests
    public boolean hasAvatar() {
        // The literal "undefined" counts as no avatar, as it does in handleUserInfosResponse.
        return credentials != null && credentials.getAvatar() != null && !credentials.getAvatar().equals("undefined") && !credentials.getAvatar().isEmpty();
    }

    public boolean hasLoggedUser() {
        // EXPIRED credentials stay in memory until internalLogout clears them, but they already
        // count as no logged user here.
        return checkCredentialsValidity() == CredentialsValidity.VALID ? true : false;
    }

    // Public methods - Complex
    public void init(Context context, int tokenValidityPeriod) {
        // The avatar directory is created with any missing parents so that later avatar writes
        // have a place to go.
        avatarDirectory = ContentManager.getInstance().getAvatarPath();
        if(avatarDirectory != null) {
            File avatarDirectoryFile = new File(avatarDirectory);
            if(!avatarDirectoryFile.exists()) {
                avatarDirectoryFile.mkdirs();
            }
        }
        lastUsers = ((IDatabaseUserPreferences)DatabaseManager.getManagerByCategory("UserPreferences")).getLastUsers();
        // The period has to be stored before restoring and checking, because
        // checkCredentialsValidity reads it.
        this.tokenValidityPeriod = tokenValidityPeriod;
        restoreLastLoggedUser(context);

        CredentialsValidity credentialsValidity = checkCredentialsValidity();
        // NOCREDENTIALS also takes the else branch. loadUserInfos then finds no user infos and
        // sends nothing, but fetchFilters still runs, with a null token.
        if(credentialsValidity == CredentialsValidity.EXPIRED) {
            internalLogout(context);
        } else if (context!=null){
            loadUserInfosFromServer(context);
            if (needFilters) fetchFilters();
        }
    }

    /**
     * Order matters. The listener and the logout event run while credentials still exist, so
     * getUserId gives the real id rather than "". Only then are the stored users deleted, the
     * credentials cleared and the desk filters reset.
     */
    public void internalLogout(Context context){
        if (listener != null) {
            listener.onLogout(context);
        }
        EventsManager.getInstance().publishLogoutEvent(getUserId());

        if (getUserDatabase() != null) {
            getUserDatabase().deleteAllLoggedUsers(context);
        }
        credentials = null;
        DeskFilterManager.reset();
    }

    public Bitmap loadAvatar() {
        // Needs credentials for the path. BitmapFactory.decodeFile returns null when the file
        // cannot be decoded, so callers get null both for a missing file and for an unreadable
        // one.
        File avatarFile = new File(getAvatarFullPath());
        if(avatarFile.exists()) {
            return BitmapFactory.decodeFile(getAvatarFullPath());
        }
        return null;
    }

    public Bitmap loadTmpAvatar() {
        // Same as loadAvatar, but for the temporary file written by saveTmpAvatar.
        File avatarFile = new File(getTmpAvatarFullPath());
        if(avatarFile.exists()) {
            return BitmapFactory.decodeFile(getTmpAvatarFullPath());
        }
        return null;
    }

    public void loadUserInfos(APICallback<APILoginResponseV2> callback) {
        Object userInfos = getUserInfos();
        // A request is made only for Distrib or LMS responses, or for V2 responses that carry a
        // session. Otherwise, or when offline, the callback is never called.
        boolean requestUserInfos = (
             userInfos instanceof APILoginResponseDistrib ||
                userInfos instanceof APILoginResponseLMS ||
                (userInfos instanceof APILoginResponseV2 && ((APILoginResponseV2) userInfos).session != null)

             ) ? true : false;
        if(requestUserInfos && ConnectivityService.isConnected()) {
            APIServiceV2 api = (APIServiceV2) APIManager.getAPI("v2");
            if (api != null) {
                api.getUserInfos(getUserToken(), getUserId(), callback);
            } else if (callback != null) {
                // A missing v2 API is reported as error code 0. With a null callback nothing is
                // reported.
                callback.onError(new APIError(0, "API not found"));
            }
        }
    }

    public void login(final Context context, Object userInfos) {
        // A fresh object is required because updateCredentials returns early when credentials are
        // null.
        credentials = new UserCredentials();
        updateCredentials(userInfos);
        // The class name and the JSON are stored together so that getUserInfosFromCredentials can
        // rebuild the same response type later.
        credentials.setClazz(userInfos.getClass().getName());
        credentials.setUserInfos(new Gson().toJson(userInfos));
        // updateDisplayName reads the JSON stored just above, so it has to run after setUserInfos.
        updateDisplayName();
        saveCredentials();
        if(context != null) {
            loadUserInfosFromServer(context);
        }

        LoginHistory loginHistory = new LoginHistory();
        loginHistory.setLogin(credentials.getUserId());
        loginHistory.setDate(new Date());
        // The login history entry is written only when a context is available, but the login event
        // below is published either way.
        if(context != null) {
            getUserDatabase().saveLoginHistory(context, loginHistory);
        }
        if (needFilters) fetchFilters();
        EventsManager.getInstance().publishLoginEvent(getUserId(), credentials.getDisplayName());
    }

    public void logout(final Context context){
        if (credentials == null) return;
        // Uses the API registered as "v2", while fetchFilters uses whichever API is current.
        APIServiceV2 api = (APIServiceV2) APIManager.getAPI("v2");
        if (api != null) {
            // Local logout happens once the server answers; on error (offline, or a session the
            // server no longer knows) the user is logged out locally all the same, as after the
            // token expired message. The context must be an Activity, because both paths cast it.
            api.logout(getUserToken(),new APICallback<Void>() {
                @Override
                public void onSuccess(APIResponse<?> response) {
                    internalLogout(context);
                    WorkflowManager.getInstance().displayView((Activity) context, "login", true);
                }

                @Override
                public void onError(APIError error) {
                    // Resets the flag so that needDisplayUserTokenExpiredMessage reports false
                    // after this logout.
                    displayUserTokenExpiredMessage(false);
                    internalLogout(context);
                    WorkflowManager.getInstance().displayView((Activity) context, "login", true);
                }
            });
        } else {
            // Without a v2 API the logout is local only, and no login view is shown.
            internalLogout(context);
        }
    }

    public boolean needDisplayUserTokenExpiredMessage() {
        return userTokenExpiredMessage;
    }

    public void saveAvatar(Bitmap avatar) {
        // Writes the bitmap at full size. saveTmpAvatar below first passes it through
        // ImageUtils.scaleBitmapAndKeepRatio with a 512 by 512 bound.
        ImageUtils.saveBitmap(new File(getAvatarFullPath()), avatar);
    }

    public void saveCredentials() {
        // Persists the in-memory credentials and then posts UserProfileUpdateEvent on the event
        // bus so that listeners can refresh.
        getUserDatabase().saveLastLoggedUser(credentials);
        EventsManager.getEventBus().post(new UserProfileUpdateEvent());
    }

    public void saveTmpAvatar(Bitmap avatar) {
        ImageUtils.saveBitmap(new File(getTmpAvatarFullPath()), ImageUtils.scaleBitmapAndKeepRatio(avatar, 512, 512));
    }
    
    public void setCurrentWorkspace(Context context, Workspace workspace) {
        // Changes the stored record, not the in-memory credentials, and requires a stored last
        // logged user.
        UserCredentials currentUser = getUserDatabase().loadLastLoggedUser(context);
        currentUser.setWorkspace(workspace);
        getUserDatabase().saveLastLoggedUser(currentUser);
    }

    public void setListener(IUsersManagerListener listener) {
        this.listener = listener;
    }

    public void setTokenValidityPeriod(int validityPeriod) {
        // Takes effect on the next validity check; nothing is re-checked here.
        this.tokenValidityPeriod = validityPeriod;
    }

    public void updateAvatarCacheId() {
        // A new timestamp changes the Glide signature, so the next avatar download skips the
        // cached copy.
        avatarCacheId = new Date().getTime();
    }

    public void updateCredentials(Object userInfos) {
        // Without current credentials the response is ignored. login creates them before calling
        // this.
        if (credentials == null){
            return;
        }
        String userId = null;
        String displayName = null;
        String token = null;
        String avatar = null;
        String institutionId = null;
        String email = null;
        String institutionSession = null;
        String watermark = null;

        if(userInfos instanceof APILoginResponseDistrib) {
            APILoginResponseDistrib userInfosDistrib = (APILoginResponseDistrib) userInfos;
            token =  userInfosDistrib.getSession();
            userId = userInfosDistrib.id;
            displayName = userInfosDistrib.identity;
            email = userInfosDistrib.email;
            // Distrib users whose identity is blank are named by their email.
            if (StringUtils.isBlank(displayName)) displayName = email;
        } else if(userInfos instanceof APILoginResponseLMS) {
            APILoginResponseLMS userInfosLMS = (APILoginResponseLMS) userInfos;
            token = userInfosLMS.getSession();
            userId = userInfosLMS.id;
            displayName = userInfosLMS.identity;
            email = userInfosLMS.email;
            institutionId = userInfosLMS.getInstitutionId();
            institutionSession = userInfosLMS.getInstitutionSession();
        } else if(userInfos instanceof APILoginResponseV2) {
            APILoginResponseV2 userInfosV2 = (APILoginResponseV2) userInfos;
            token = userInfosV2.session != null ? userInfosV2.session : userInfosV2.token;
            // Prefers new_id over the numeric id, so id 42 becomes "42" only when new_id is null.
            // The workspaces from the response are then saved in user preferences under this id.
            userId = userInfosV2.new_id != null ? userInfosV2.new_id : Integer.toString(userInfosV2.id);
            ((UserPreferences) DatabaseManager.getManagerByCategory("UserPreferences")).setWorkspaces(userId, userInfosV2.workspaces);
            displayName = "";
            if(userInfosV2.firstname != null && !userInfosV2.firstname.isEmpty()) {
                displayName = userInfosV2.firstname;
            }
            if(userInfosV2.lastname != null && !userInfosV2.lastname.isEmpty()) {
                // Example: firstname "Sam" and lastname "Doe" give "Sam Doe". A lastname alone
                // gives " Doe", with a leading space. Both empty fall back to username, then
                // email, then "".
                displayName += " "+userInfosV2.lastname;
            }
            if(displayName.isEmpty()) {
                displayName = userInfosV2.username != null ? userInfosV2.username : userInfosV2.email != null ? userInfosV2.email : displayName;
            }
            institutionId = userInfosV2.institution_id;
            email = userInfosV2.email;
            watermark = userInfosV2.watermark;
        } else if(userInfos instanceof APILoginResponseV1) {
            // V1 responses supply only a token, a numeric id and name parts; email and institution
            // stay as they were.
            APILoginResponseV1 userInfosV1 = (APILoginResponseV1) userInfos;
            token = userInfosV1.token;
            userId = Integer.toString(userInfosV1.id);
            displayName = "";
            if(userInfosV1.firstname != null && !userInfosV1.firstname.isEmpty()) {
                displayName = userInfosV1.firstname;
            }
            if(userInfosV1.lastname != null && !userInfosV1.lastname.isEmpty()) {
                displayName += " "+userInfosV1.lastname;
            }
            if(displayName.isEmpty()) {
                displayName = userInfosV1.username != null ? userInfosV1.username : displayName;
            }
        } else if(userInfos instanceof APIUserInfos) {
            // APIUserInfos carries no token but is the only type here that supplies an avatar.
            APIUserInfos ui = (APIUserInfos) userInfos;
            userId = ui.id;
            displayName = ui.identity;
            email = ui.email;
            avatar = ui.avatar;
            institutionId = ui.institution_id;
            watermark = ui.watermark;
        }

        // Only fields that were found overwrite the stored ones, so a response without an email
        // keeps the old email.
        if(token != null) credentials.setToken(token);
        if(userId != null) credentials.setUserId(userId);
        if(displayName != null) credentials.setDisplayName(displayName);
        if(institutionId != null) credentials.setInstitutionId(institutionId);
        if(institutionSession != null) credentials.setInstitutionSession(institutionSession);
        if(avatar != null) credentials.setAvatar(avatar);
        if(email != null) credentials.setEmail(email);
        if(watermark != null) credentials.setWatermark(watermark);
        // The date is refreshed on every call, which restarts the validity window checked by
        // checkCredentialsValidity.
        credentials.setDate(new Date());
    }
    // ------------------------------------------------
    // Private methods
    private void restoreLastLoggedUser(Context context) {
        credentials = getUserDatabase().loadLastLoggedUser(context);
        // updateDisplayName reports true for any loaded credentials unless the name is blank and
        // no user infos can be rebuilt. The record is therefore re-saved on most restores.
        boolean needSave = updateDisplayName();
        Object infos = getUserInfos();
        // LMS users without a stored institution get it back from the saved login response
        if(infos instanceof APILoginResponseLMS && getInstitutionId()==null ) {
            APILoginResponseLMS ui = (APILoginResponseLMS) infos;
            credentials.setInstitutionId(ui.getInstitutionId());
            credentials.setInstitutionSession(ui.getInstitutionSession());
            needSave = true;
        }
        if(needSave) {
            getUserDatabase().saveLastLoggedUser(credentials);
        }
    }
    private void loadUserInfosFromServer(final Context context) {
		// Success goes to handleUserInfosResponse; errors go to onUserInfosError, which does
		// nothing.
		loadUserInfos(new APICallback<APILoginResponseV2>() {
			@Override
			public void onSuccess(APIResponse<?> response) {
				handleUserInfosResponse(context, response);
			}

			@Override
			public void onError(APIError error) {
				 onUserInfosError(error);
			}
		});
    }

    /**
     * Fills the display name only when it is blank, from the rebuilt login response. It returns
     * false only when there are no credentials, or when the name is blank and no user infos exist.
     */
    private boolean updateDisplayName() {
        if (credentials == null){
            return false;
        }
        if (StringUtils.isBlank(credentials.getDisplayName())) {
            Object userInfos = getUserInfos();
            if (userInfos == null) {
                return false;
            }
            String email = null;
            String username = null;
            String firstname = null;
            String lastname = null;

            if (userInfos instanceof APILoginResponseV1) {
                APILoginResponseV1 user = (APILoginResponseV1) userInfos;
                username = user.username;
                firstname = user.firstname;
                lastname = user.lastname;
            } else if (userInfos instanceof APILoginResponseV2) {
                APILoginResponseV2 user = (APILoginResponseV2) userInfos;
                username = user.username;
                firstname = user.firstname;
                lastname = user.lastname;
                email = user.email;
            } else if (userInfos instanceof APILoginResponseDistrib) {
                APILoginResponseDistrib user = (APILoginResponseDistrib) userInfos;
                email = user.email;
                username = user.identity;
            } else if (userInfos instanceof APILoginResponseLMS) {
                APILoginResponseLMS user = (APILoginResponseLMS) userInfos;
                email = user.email;
                username = user.identity;
            }

            // When apiUserInfos is set, its values win over the login response, even if they are
            // blank.
            if(apiUserInfos != null) {
                username = apiUserInfos.identity;
                email = apiUserInfos.email;
            }

            // Example: blank username, firstname "Sam" and lastname "Doe" give "Sam Doe". A blank
            // firstname with lastname "Doe" gives "Doe". If both are blank the email is used.
            if(StringUtils.isBlank(username)) {
                if(StringUtils.isBlank(firstname)) {
                    firstname = "";
                }
                if(!StringUtils.isBlank(lastname)) {
                    username = firstname + ((!firstname.isEmpty()) ? " " : "") + lastname;
                } else {
                    username = firstname;
                }
                if(username.isEmpty()) {
                    username = email;
                }
            }

            credentials.setDisplayName(username);
        }
        return true;
    }

    private Object getUserInfosFromCredentials(UserCredentials credentials) {
        // A null argument falls back to the current credentials.
        if(credentials == null) {
            credentials = getCurrentCredentials();
        }
        if(credentials == null) {
            return null;
        }
        Object userInfos = null;
        try {
            // The stored class name selects the type Gson parses into. An unknown class prints a
            // stack trace and yields null.
            userInfos = new Gson().fromJson(credentials.getUserInfos(), Class.forName(credentials.getClazz()));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return userInfos;
    }

    private void handleUserInfosResponse(final Context context, APIResponse<?> response) {
        // The response is always cast to APILoginResponseV2.
        APILoginResponseV2 userInfos = (APILoginResponseV2) response.getResponse();

        // The watermark and avatar change only when present. The name and email below are always
        // overwritten, and the email can become null.
        if(userInfos.watermark != null) {
            credentials.setWatermark(userInfos.watermark);
        }

        if(userInfos.avatar != null) {
            credentials.setAvatar(userInfos.avatar);
        }

        String name = "";
        if(userInfos.firstname != null && !userInfos.firstname.isEmpty()) {
            name = userInfos.firstname;
        }
        if(userInfos.lastname != null && !userInfos.lastname.isEmpty()) {
            name += " " + userInfos.lastname;
        }
        if(name.isEmpty()) {
            // Same name rule as updateCredentials, with identity as an extra fallback between
            // username and email.
            name = userInfos.username != null ? userInfos.username : userInfos.identity != null? userInfos.identity : userInfos.email != null ? userInfos.email : name;
        }
        credentials.setDisplayName(name);
        credentials.setEmail(userInfos.email);
        final String avatarUrl = userInfos.avatar;
        if(avatarUrl != null && !avatarUrl.equals("undefined")) {
            // Glide downloads asynchronously, keyed by avatarCacheId, so the avatar file is
            // written after saveCredentials below has already run.
            Glide
                .with(context).asBitmap().load(avatarUrl).signature(new ObjectKey(getAvatarCacheId()))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        saveAvatar(resource);
                    }
                });
        } else {
            // Without a usable avatar URL, the stored avatar file is removed.
            if(!getAvatarFullPath().isEmpty()) {
                deleteAvatar();
            }
        }
        // Passes the last accepted terms version from the response to the terms manager before the
        // credentials are saved.
        TermsAndConditionsManager.getInstance().setLastVersionAccepted(userInfos.getLastConditionAccepted());
        saveCredentials();
    }

    /**
     * Errors from the user infos request are ignored, and the credentials stay as they were.
     */
    private void onUserInfosError(APIError error) {
    }

}
