/*
 * Sends the user's local user inputs and user content infos to the v2 API as two independent push
 * requests, then stores what the server returns. synchronize starts a run only when connected,
 * when the synchro feature is on, when a user id is set, and when no run is in progress. Each half
 * has its own last-sync date in the synchronization database; it is sent with the push and
 * replaced by the server's syncTimestamp on success. The overall state changes only when both
 * halves reach the same state, and each change publishes a synchro event.
 */
package com.talmelin.core.managers;

import android.util.Log;

import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.synchronization.V3.APISyncPushParamsV3;
import com.talmelin.core.apis.v2.synchronization.V3.APISyncResponseV3;
import com.talmelin.core.apis.v2.synchronization.V3.UserInputV3;
import com.talmelin.core.apis.v2.synchronization.V3.UserInputV3Converter;
import com.talmelin.core.database.core.IDatabaseSynchronization;
import com.talmelin.core.database.preferences.UserPreferences;
import com.talmelin.core.managers.userinputs.BookmarkManager;
import com.talmelin.core.managers.userinputs.ExerciseManager;
import com.talmelin.core.managers.userinputs.HighlightManager;
import com.talmelin.core.managers.userinputs.NoteManager;
import com.talmelin.core.managers.userinputs.UserInputManager;
import com.talmelin.core.managers.userinputs.UserInputsManager;
import com.talmelin.core.models.book.v2.UserContentInfos;
import com.talmelin.core.models.userinputs.UserInput;
import com.talmelin.core.services.ConnectivityService;

import java.util.ArrayList;
import java.util.HashMap;

public class SynchronizationManager {
    //region Public Fields
    public enum State {
        /**
         * Within this class only DONE and INPROGRESS are ever assigned.
         */
        TODO, DONE, INPROGRESS, ERROR
    }
    //endregion

    //region Private Fields
    private static State currentState;
    /**
     * The two halves' states, combined into currentState by their setters.
     */
    private static State userInputsState;
    private static State userContentInfosState;

    //endregion

    //region Static Methods
    public static void init() {
        // Starting at DONE lets the first start flip the overall state cleanly; before init,
        // getState returns null, which does not block synchronize.
        userInputsState = State.DONE;
        userContentInfosState = State.DONE;
        currentState = State.DONE;
    }

    /**
     * Sets only the user-inputs sync date to 0; the content-infos date is left untouched.
     */
    public static void resetSync() {
        String userId = UsersManager.getInstance().getUserId();
        saveLastSyncDate(userId, 0);
    }

    /**
     * The lock makes the INPROGRESS check and the switch to INPROGRESS in startSynchronization
     * atomic against other synchronize calls.
     */
    public static synchronized void synchronize() {
        if (!ConnectivityService.isConnected()) {
            return;
        }

        // getUserId must return non-null here, or isEmpty throws.
        if (ConfigManager.getInstance().getConfigApp().features.synchro.getValue() == false || UsersManager.getInstance().getUserId().isEmpty()) {
            return;
        }

        // Blocks overlapping runs until both pushes have reported back.
        if (getState() == State.INPROGRESS) {
            return;
        }

        startSynchronization();
    }

    //endregion

    //region Getter
    public static State getState() {
        return currentState;
    }
    //endregion

    //region Sync Date Methods
    private static void saveLastSyncDate(String userId, long date) {
        getSynchronizationDatabase().setLastSyncDate(userId, date);
        Log.d("SynchronizationManager", ">>> saveLastServerSyncDate()" + "\n--- SET lastServerSyncDate : " + date);
    }

    private static long getLastSyncDate(String userId) {
        // A legacy value in user preferences takes precedence, is copied into the synchronization
        // database and deleted, so later calls read the database.
        UserPreferences userPreferences = (UserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
        long lastServerSyncDate = 0;

        // Import de l'ancien LastSyncDate
        if (userPreferences.hasLastServerSyncDate(userId)) {

            lastServerSyncDate = userPreferences.getLastServerSyncDate(userId);
            userPreferences.deleteLastServerSyncDate(userId);

            getSynchronizationDatabase().setLastSyncDate(userId, lastServerSyncDate);

        } else {
            lastServerSyncDate = getSynchronizationDatabase().getLastSyncDate(userId);
        }
        return lastServerSyncDate;
    }

    //endregion

    //region Private Methods
    private static void saveUserContentInfosSyncDate(String userId, long date) {
        getSynchronizationDatabase().setLastSyncDateForUserContentInfos(userId, date);
        Log.d("SynchronizationManager", ">>> saveLastServerSyncDateForUserContentInfos()" + "\n--- SET lastServerSyncDate : " + date);
    }

    private static long getUserContentInfosSyncDate(String userId) {
        return getSynchronizationDatabase().getLastSyncDateForUserContentInfos(userId);
    }

    /**
     * Every overall change, including a repeat of the same state, publishes an event.
     */
    private static void updateState(State state) {
        currentState = state;
        EventsManager.getInstance().publishSynchroEvent(currentState);
    }

    /**
     * With content infos already INPROGRESS, setting inputs to INPROGRESS flips the overall state;
     * setting only one half to DONE at the end does not, so the second half to finish decides it.
     */
    private static void setUserInputsState(State state) {
        userInputsState = state;

        if (userContentInfosState == state) {
            updateState(state);
        }
    }

    private static void setUserContentInfosState(State state) {
        userContentInfosState = state;

        if (userInputsState == state) {
            updateState(state);
        }
    }

    private static void startSynchronization() {
        String userId = UsersManager.getInstance().getUserId();

        // Both lists are loaded even when the v2 API is absent and nothing is sent.
        ArrayList<UserInput> userInputs = UserInputsManager.getInstance().loadUserInputsToSync();
        ArrayList<UserContentInfos> userContentInfos = ContentManager.getInstance().loadUserContentInfosToSync();

        if (APIManager.getAPI("v2") != null) {
            // Both halves start at DONE, so the first call leaves the overall state unchanged and
            // the second moves it to INPROGRESS; without a v2 API nothing changes.
            setUserContentInfosState(State.INPROGRESS);
            setUserInputsState(State.INPROGRESS);

            // The two pushes are started one after the other; each callback updates only its own
            // half.
            pushUserInputs(userId, userInputs);
            pushUserContentInfos(userId, userContentInfos);
        }
    }

    //region push Methods
    private static void pushUserContentInfos(String userId, ArrayList<UserContentInfos> userContentInfosToSync) {
        // Content infos use their own date, separate from the user-inputs date.
        long lastServerSyncDate = getUserContentInfosSyncDate(userId);
        Log.d("SynchronizationManager", ">>> pushUserContentInfos" + "\n");
        Log.d("SynchronizationManager", "--- lastServerSyncDate : " + lastServerSyncDate);

        String userToken = UsersManager.getInstance().getUserToken();
        // A null token sends nothing and marks this half DONE, so later synchronize calls can
        // still run.
        if (userToken != null) {
            // The user-inputs slot is null, so this request carries only content infos.
            APISyncPushParamsV3 pushParamsV3 = new APISyncPushParamsV3(userId, ConfigManager.getInstance().getConfigApp().getAppStudioId(), userToken, null, userContentInfosToSync, lastServerSyncDate);

            APIManager.getAPI("v2").synchroPushUserContentInfos(pushParamsV3, new APICallback<APISyncResponseV3>() {
                @Override
                public void onError(APIError error) {
                    Log.e("SynchronizationManager", error.getCode() + ": " + error.getMessage());
                    // An error still marks the half DONE without advancing its date, so the next
                    // run pushes from the same date.
                    setUserContentInfosState(State.DONE);
                }

                @Override
                public void onSuccess(APIResponse<?> response) {
                    // A null response skips saving but still completes the half.
                    if (response != null) {
                        APISyncResponseV3 responseV3 = (APISyncResponseV3) response.getResponse();
                        saveServerContentInfos(responseV3.userContentsInfos);
                        saveUserContentInfosSyncDate(userId, responseV3.syncTimestamp);
                    }
                    setUserContentInfosState(State.DONE);
                }
            });
        } else {
            setUserContentInfosState(State.DONE);
        }
    }

    private static void pushUserInputs(final String userId, ArrayList<UserInput> userInputsToSync) {
        long lastServerSyncDate = getLastSyncDate(userId);
        Log.d("SynchronizationManager", ">>> PUSHV3: " + userInputsToSync.size() + " input(s)");
        Log.d("SynchronizationManager", "--- lastServerSyncDate : " + lastServerSyncDate);

        String userToken = UsersManager.getInstance().getUserToken();
        if (userToken != null) {
            APISyncPushParamsV3 pushParamsV3 = new APISyncPushParamsV3(userId, ConfigManager.getInstance().getConfigApp().getAppStudioId(), userToken, userInputsToSync, null, lastServerSyncDate);

            APIManager.getAPI("v2").synchroPushUserInputs(pushParamsV3, new APICallback<APISyncResponseV3>() {
                @Override
                public void onError(APIError error) {
                    Log.e("SynchronizationManager", error.getCode() + ": " + error.getMessage());
                    setUserInputsState(State.DONE);
                }

                @Override
                public void onSuccess(APIResponse<?> response) {
                    APISyncResponseV3 responseV3 = (APISyncResponseV3) response.getResponse();
                    saveServerUserInputs(responseV3.userInputs);
                    // The date advances only after the server's inputs have been handed to the
                    // managers.
                    saveLastSyncDate(userId, responseV3.syncTimestamp);
                    setUserInputsState(State.DONE);
                }
            });
        } else {
            setUserInputsState(State.DONE);
        }
    }
    //endregion

    //region save Methods
    private static void saveServerUserInputs(ArrayList<UserInputV3> userInputs) {
        System.currentTimeMillis();

        String userId = UsersManager.getInstance().getUserId();

        // Keys are the server's type strings; each maps to the manager that stores that kind of
        // input.
        HashMap<String, UserInputManager> userInputManagers = new HashMap<>();
        userInputManagers.put("bookmark", BookmarkManager.getInstance());
        userInputManagers.put("highlight", HighlightManager.getInstance());
        userInputManagers.put("note", NoteManager.getInstance());
        userInputManagers.put("exercise", ExerciseManager.getInstance());

        HashMap<String, ArrayList<UserInput>> userInputsByType = new HashMap<>();
        // Every type gets a list, so all four managers are asked to save on each run, possibly
        // with an empty list.
        for (HashMap.Entry entry : userInputManagers.entrySet()) {
            userInputsByType.put((String) entry.getKey(), new ArrayList<UserInput>());
        }

        for (UserInputV3 userInputV3 : userInputs) {
            // A server type outside the four registered keys has no list and is skipped.
            ArrayList<UserInput> typeInputs = userInputsByType.get(userInputV3.type);
            if (typeInputs == null) {
                continue;
            }
            UserInput newUserInput = UserInputV3Converter.convert(userInputV3);
            typeInputs.add(newUserInput);
        }

        for (HashMap.Entry entry : userInputManagers.entrySet()) {
            String type = (String) entry.getKey();
            UserInputManager manager = (UserInputManager) entry.getValue();
            manager.save(userId, userInputsByType.get(type));
        }
    }

    private static void saveServerContentInfos(ArrayList<UserContentInfos> userContentInfos) {
        String userId = UsersManager.getInstance().getUserId();

        HashMap<String, UserContentInfos> pertinentChanges = new HashMap<>();

        for (UserContentInfos userContentInfo : userContentInfos) {
            // The id is derived from appId, userId and sharingId and replaces the received id when
            // they differ.
            String id = UserContentInfos.generateId(userContentInfo.appId, userContentInfo.userId, userContentInfo.sharingId);
            if (!userContentInfo.id.equals(id)) {
                userContentInfo.id = id;
            }

            // Duplicates by sharingId keep the greatest $updated_at; on a tie the first one seen
            // is kept.
            UserContentInfos alreadyHandledUserContentInfos = pertinentChanges.get(userContentInfo.sharingId);

            if (alreadyHandledUserContentInfos == null) {
                pertinentChanges.put(userContentInfo.sharingId, userContentInfo);
            } else if (userContentInfo.$updated_at > alreadyHandledUserContentInfos.$updated_at) {
                pertinentChanges.put(userContentInfo.sharingId, userContentInfo);
            }
        }

        // Applied in HashMap order, which is unspecified; at most one update per sharingId.
        for (UserContentInfos userInfos : pertinentChanges.values()) {
            ContentManager.getInstance().syncContentInfos(userId, userInfos);
        }
    }
    //endregion

    //region DataBase Methods
    private static IDatabaseSynchronization getSynchronizationDatabase() {
        return (IDatabaseSynchronization) DatabaseManager.getManagerByCategory("Synchronization");
    }
    //endregion
    //endregion
}
