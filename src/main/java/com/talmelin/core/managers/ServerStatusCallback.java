/*
 * Finishes the online open flow after the in_progress update. It stores the status the server
 * returns and reports success only if that status is 2. It reaches the caller through the
 * OpenAssignmentCallback it holds, whose callback may be null.
 */
package com.talmelin.core.managers;

import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.models.book.v2.AssignmentStatus;

class ServerStatusCallback implements AssignmentEvaluationManager.AssignmentCallback {
    final OpenAssignmentCallback openCallback;

    ServerStatusCallback(OpenAssignmentCallback openCallback) {
        this.openCallback = openCallback;
    }


    @Override
    public void onSuccess(AssignmentStatus assignmentStatus) {
        if(assignmentStatus!=null) {
            openCallback.manager.setStatus(openCallback.assignment, assignmentStatus.getStatus());
            openCallback.manager.setSpentTime(openCallback.assignment, assignmentStatus.getTimeSpent());
            if(assignmentStatus.getStatus()==2) {
                if(openCallback.callback!=null) {
                    openCallback.callback.onSuccess(assignmentStatus);
                }
            } else {
                if(openCallback.callback!=null) {
                    // Any returned status other than 2 calls onError with a null error, so
                    // handlers must allow null.
                    openCallback.callback.onError(null);
                }
            }
        } else {
            // Without a returned status, the assignment is marked 2 locally, using the time from
            // its embedded status, and is reported as a success carrying null.
            openCallback.manager.setStatus(openCallback.assignment, 2);
            openCallback.manager.setSpentTime(openCallback.assignment, openCallback.assignment.getAssignmentStatus().getTimeSpent());
            if(openCallback.callback!=null) {
                openCallback.callback.onSuccess(assignmentStatus);
            }
        }
    }

    @Override
    public void onError(APIError error) {
        if(openCallback.callback!=null) {
            openCallback.callback.onError(error);
        }
    }
}
