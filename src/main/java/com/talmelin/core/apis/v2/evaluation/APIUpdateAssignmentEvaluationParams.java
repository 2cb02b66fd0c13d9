/*
 * Carries the assignment id, status code and time spent for one assignment evaluation update; the
 * constructor sets all three and the getters only read them back.
 */
package com.talmelin.core.apis.v2.evaluation;

public class APIUpdateAssignmentEvaluationParams {

    String mAssignmentId;
    int mStatus;
    long mTimeSpent;

    public APIUpdateAssignmentEvaluationParams(String assignmentId, int status, long timeSpent) {
        mAssignmentId = assignmentId;
        mStatus = status;
        mTimeSpent = timeSpent;
    }

    public String getAssignmentId() {
        return mAssignmentId;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getTimeSpent() {
        return mTimeSpent;
    }

}
