/*
 * Records exercise answers for the assignment open in the reader and delivers them to the v2 API.
 * Each answer is saved locally as unsent before any network call. It is marked sent only after the
 * server accepts it or replies 404, so answers from offline or failed attempts stay in the
 * database for sendAnswers to retry. init must be called before onEvent receives anything from the
 * event bus.
 */
package com.talmelin.core.managers;

import android.util.Log;

import com.talmelin.core.analytics.events.AnalyticsEventCloseExercise;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.corrections.APISendAnswerBody;
import com.talmelin.core.apis.v2.corrections.APISendAnswerResponse;
import com.talmelin.core.apis.core.login.APILoginResponse;
import com.talmelin.core.database.core.IDatabaseLMSAnswers;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.exercise.LMSAnswer;
import com.talmelin.core.services.ConnectivityService;
import com.talmelin.core.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

public class AssignmentCorrectionManager {
    private static AssignmentCorrectionManager instance;

    public static AssignmentCorrectionManager getInstance() {
        if(instance == null) {
            instance = new AssignmentCorrectionManager();
        }
        return instance;
    }

    /**
     * The isRegistered check lets init be called more than once; greenrobot EventBus throws if the
     * same subscriber is registered twice.
     */
    public void init() {
        if(!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }
    }

    @Subscribe
    public void onEvent(AnalyticsEventCloseExercise event) {
        Assignment assignment = ReaderEngine.getInstance().getAssignment();
        if(assignment != null) {
            String loId = event.getId();
            APIServiceV2 api = (APIServiceV2) APIManager.getAPI("v2");
            APILoginResponse userinfos = (APILoginResponse)UsersManager.getInstance().getUserInfos();
            // The answer keeps the assignment id, the event id as its LO id, the event params as
            // text, a sent flag of false and the current time in milliseconds.
            LMSAnswer lmsAnswer = new LMSAnswer(assignment.getId(), loId, event.getParams().toString(), false, new Date().getTime());
            IDatabaseLMSAnswers database = (IDatabaseLMSAnswers) DatabaseManager.getManagerByCategory("LMSExercises");
            // Saving before sending keeps the answer even when the device is offline or the
            // request fails.
            database.saveLMSAnswer(UsersManager.getInstance().getUserId(), lmsAnswer);
            sendAnswer(api, userinfos, database, lmsAnswer);
        }
    }

    /**
     * When offline, nothing is sent and only a log line is written, so the answer keeps its stored
     * sent flag.
     */
    public void sendAnswer(APIServiceV2 api, APILoginResponse userinfos, IDatabaseLMSAnswers database, LMSAnswer lmsAnswer) {
        if(ConnectivityService.isConnected()) {
            Log.d("AssignmentCorrectionManager", String.format("Send answer Assignement=%s LO_Id=%s", lmsAnswer.getAssignmentId(), lmsAnswer.getLoId()));
            api.sendAnswer(userinfos.session, new APISendAnswerBody(lmsAnswer.getAssignmentId(), lmsAnswer.getLoId(), lmsAnswer.getData()), new APICallback<APISendAnswerResponse>() {
                @Override
                public void onSuccess(APIResponse<?> response) {
                    APISendAnswerResponse data = (APISendAnswerResponse) response.getResponse();
                    lmsAnswer.setSended(true);
                    database.saveLMSAnswer(UsersManager.getInstance().getUserId(), lmsAnswer);
                    Log.d("AssignmentCorrectionManager", String.format("Send answer : Success\n\tTimestamp : %s\n\tData : %s\n", DateUtils.msToISO8601DateTime(data.timestamp), data.data));
                }

                @Override
                public void onError(APIError error) {
                    // A 404 also marks the answer as sent, so it drops out of the unsent set that
                    // sendAnswers retries; any other error leaves it unsent.
                    if(error.getCode()==404) {
                        lmsAnswer.setSended(true);
                        database.saveLMSAnswer(UsersManager.getInstance().getUserId(), lmsAnswer);
                    }
                    Log.e("AssignmentCorrectionManager", String.format("Send answer : Error %d (%s)", error.getCode(), error.getMessage()));
                }
            });
        } else {
            Log.d("AssignmentCorrectionManager", "Send answer... Offline !!");
        }
    }

    /**
     * Retries each unsent answer of the current user, but skips any answer whose assignment
     * ContentManager cannot find or whose due date is not after now; skipped answers stay stored
     * as unsent.
     */
    public void sendAnswers() {
        Log.d("AssignmentCorrectionManager", "Send answers...");
        IDatabaseLMSAnswers database = (IDatabaseLMSAnswers) DatabaseManager.getManagerByCategory("LMSExercises");
        ArrayList<LMSAnswer> answers = database.getLMSAnswers(UsersManager.getInstance().getUserId(), false);
        if(answers.size() > 0) {
            APIServiceV2 api = (APIServiceV2) APIManager.getAPI("v2");
            APILoginResponse userinfos = (APILoginResponse) UsersManager.getInstance().getUserInfos();
            Date now = new Date();
            for (LMSAnswer answer : answers) {
                Assignment assignment = ContentManager.getInstance().getAssignment(answer.getAssignmentId());
                if (assignment != null) {
                    if(assignment.getDueDate().after(now)) {
                        sendAnswer(api, userinfos, database, answer);
                    }
                }
            }
        }
    }
}
