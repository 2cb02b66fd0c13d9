/*
 * Tracks an assignment's evaluation status and time spent, both in a local database keyed by user
 * and assignment and on the server through the v2 API. openAssignment decides whether the user may
 * enter. When online, it fetches the server status and hands off to OpenAssignmentCallback; when
 * offline, it relies on the stored status. closeAssignment stores a started or finished status and
 * uploads it when connected. Status codes are plain ints: 2 is stored when an assignment is
 * opened, and 3 makes a mode 1 assignment read-only.
 */
package com.talmelin.core.managers;

import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.evaluation.APIUpdateAssignmentEvaluationParams;
import com.talmelin.core.apis.v2.evaluation.APIUpdateAssignmentEvaluationResponse;
import com.talmelin.core.apis.core.login.APILoginResponse;
import com.talmelin.core.database.core.IDatabaseAssignment;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.AssignmentStatus;
import com.talmelin.core.models.store.AssignmentStore;
import com.talmelin.core.services.ConnectivityService;

import java.util.Date;

public class AssignmentEvaluationManager {
    private static AssignmentEvaluationManager instance = null;

    public static AssignmentEvaluationManager getInstance() {
        if (instance == null) {
            instance = new AssignmentEvaluationManager();
        }
        return instance;
    }


    /**
     * Receives the result of a server exchange; callers of getServerStatus and sendStatus may pass
     * null to ignore the result.
     */
    public interface AssignmentCallback {
        void onSuccess(AssignmentStatus assignmentStatus);
        void onError(APIError error);
    }

    /**
     * Looked up once, when the instance is built, from the "Assigment" category.
     */
    private IDatabaseAssignment assignmentDatabase = (IDatabaseAssignment) DatabaseManager.getManagerByCategory("Assigment");

    public void getServerStatus(Assignment assignment, AssignmentCallback statusCallback) {
        APIServiceV2 api = (APIServiceV2) APIManager.getAPI("v2");
        APILoginResponse loginResponse = (APILoginResponse) UsersManager.getInstance().getUserInfos();
        api.getAssignment(loginResponse.session, assignment.getId(), new APICallback<AssignmentStore>() {
            @Override
            public void onSuccess(APIResponse<?> response) {
                AssignmentStore store = (AssignmentStore) response.getResponse();
                if (store.assignment_status == null) {
                    store.initAssignmentStoreStatus();
                }
                // A missing server status is first filled in by initAssignmentStoreStatus; the
                // server time_spent is divided by 1000, so 90000 becomes 90.
                AssignmentStatus status = new AssignmentStatus(store.assignment_status.status, store.assignment_status.time_spent / 1000);
                if(statusCallback!=null) {
                    statusCallback.onSuccess(status);
                }
            }

            @Override
            public void onError(APIError error) {
                if(statusCallback!=null) {
                    statusCallback.onError(error);
                }
            }
        });
    }

    public long getSpentTime(Assignment assignment) {
        String userId = UsersManager.getInstance().getUserId();
        return assignmentDatabase.loadAssignmentSpentTime(userId, assignment.getId());
    }

    public int getStatus(Assignment assignment) {
        String userId = UsersManager.getInstance().getUserId();
        return assignmentDatabase.getAssignmentStatus(userId, assignment.getId());
    }

    /**
     * Returns true for any mode other than 1, or once the due date has passed. For mode 1 before
     * the due date, a report needs showReportBeforeDueDate, and then either no network or a stored
     * status of 3.
     */
    public boolean hasReport(Assignment assignment, boolean hasNetwork) {
        if (assignment.getMode() != 1) {
            return true;
        }

        if(new Date().after(assignment.getDueDate())) {
            return true;
        }

        if(!assignment.getShowReportBeforeDueDate()) {
            return false;
        }

        String userId = UsersManager.getInstance().getUserId();
        return !hasNetwork || assignmentDatabase.getAssignmentStatus(userId, assignment.getId()) == 3;
    }

    /**
     * Read-only after the due date, or in mode 1 once the stored status is 3.
     */
    public boolean isReadOnly(Assignment assignment) {
        String userId = UsersManager.getInstance().getUserId();
        int status = assignmentDatabase.getAssignmentStatus(userId, assignment.getId());
        return (new Date().after(assignment.getDueDate()) || (assignment.getMode() == 1 && status == 3));
    }

    public void openAssignment(Assignment assignment, AssignmentCallback callback) {
        if (ConnectivityService.isConnected()) {
            getServerStatus(assignment, new OpenAssignmentCallback(this, assignment, callback));
        } else {
            // Offline, the decision uses only the stored status; a value outside 0 to 3 calls
            // neither callback method.
            int status = getStatus(assignment);
            switch(status) {
                case 0:
                case 1:
                    // Marks the assignment as opened with status 2 and seeds its spent time from
                    // the status embedded in the assignment.
                    setStatus(assignment, 2);
                    setSpentTime(assignment, assignment.getAssignmentStatus().getTimeSpent());
                    callback.onSuccess(null);
                    break;
                case 2:
                    // An assignment already in progress gets onError only.
                    callback.onError(new APIError(0, "in_progress"));
                    break;
                // A status of 3 still reports success, with a null status, as every offline
                // success does.
                case 3:
                    callback.onSuccess(null);
                    break;
            }
        }
    }

    /**
     * On success, the status is rebuilt from the server reply, with time_spent divided by 1000 as
     * in getServerStatus.
     */
    public void sendStatus(Assignment assignment, AssignmentStatus assignmentStatus, AssignmentCallback statusCallback) {
        APIServiceV2 api = (APIServiceV2) APIManager.getAPI("v2");
        APILoginResponse loginResponse = (APILoginResponse) UsersManager.getInstance().getUserInfos();
        APIUpdateAssignmentEvaluationParams params = new APIUpdateAssignmentEvaluationParams(assignment.getId(), assignmentStatus.getStatus(), assignmentStatus.getTimeSpent());
        api.updateAssignmentEvaluation(loginResponse.session, params, new APICallback<APIUpdateAssignmentEvaluationResponse>() {
            @Override
            public void onSuccess(APIResponse<?> response) {
                APIUpdateAssignmentEvaluationResponse data = (APIUpdateAssignmentEvaluationResponse)response.getResponse();
                AssignmentStatus status = new AssignmentStatus(data.status, data.time_spent / 1000);
                if(statusCallback!=null) {
                    statusCallback.onSuccess(status);
                }
            }

            @Override
            public void onError(APIError error) {
                if(statusCallback!=null) {
                    statusCallback.onError(error);
                }
            }
        });
    }

    public void setSpentTime(Assignment assignment, long time) {
        String userId = UsersManager.getInstance().getUserId();
        assignmentDatabase.saveAssignmentSpentTime(userId, assignment.getId(), time);
    }

    public void setStatus(Assignment assignment, int status) {
        String userId = UsersManager.getInstance().getUserId();
        assignmentDatabase.setAssignmentStatus(userId, assignment.getId(), status);
    }

    /**
     * With a duration of 600, a spent time of 400 and leaving allowed, the result is "started". A
     * spent time of 600, or leaving not allowed, gives "finished".
     */
    public void closeAssignment(Assignment assignment) {
        long timeSpent = getSpentTime(assignment);
        AssignmentStatus assignmentStatus;

        if(timeSpent < assignment.getDuration() && assignment.canUserLeave()) {
            assignmentStatus = new AssignmentStatus("started", timeSpent);
        } else {
            assignmentStatus = new AssignmentStatus("finished", timeSpent);
        }
        // The local status is stored first; it is uploaded only when connected, with a null
        // callback, so the server reply is not written back.
        setStatus(assignment, assignmentStatus.getStatus());
        if (ConnectivityService.isConnected()) {
            sendStatus(assignment, assignmentStatus, null);
        }
    }
}
