/*
 * Continues openAssignment once the server status arrives. The server values are stored locally,
 * and the stored status is read back. The outcome then goes to the caller's callback, either
 * directly or through a ServerStatusCallback after an in_progress update.
 */
package com.talmelin.core.managers;

import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.AssignmentStatus;

class OpenAssignmentCallback implements AssignmentEvaluationManager.AssignmentCallback {
    final AssignmentEvaluationManager manager;
    final Assignment assignment;
    final AssignmentEvaluationManager.AssignmentCallback callback;

    OpenAssignmentCallback(AssignmentEvaluationManager manager, Assignment assignment, AssignmentEvaluationManager.AssignmentCallback callback) {
        this.manager = manager;
        this.assignment = assignment;
        this.callback = callback;
    }

    @Override
    public void onSuccess(AssignmentStatus assignmentStatus) {
        manager.setStatus(assignment, assignmentStatus.getStatus());
        manager.setSpentTime(assignment, assignmentStatus.getTimeSpent());
        // Reading back through getStatus acts on the value as stored, not on the one just
        // received.
        int status = manager.getStatus(assignment);
        switch(status) {
            case 0:
            case 1:
                // A status of 0 or 1 sends an "in_progress" update with the locally stored spent
                // time, and ServerStatusCallback then reports to the caller.
                manager.sendStatus(assignment, new AssignmentStatus("in_progress", manager.getSpentTime(assignment)), new ServerStatusCallback(this));
                break;
            case 2:
                callback.onError(new APIError(0, "in_progress"));
                break;
            case 3:
                callback.onSuccess(null);
                break;
        }
    }

    @Override
    public void onError(APIError error) {
        this.callback.onError(error);
    }
}
