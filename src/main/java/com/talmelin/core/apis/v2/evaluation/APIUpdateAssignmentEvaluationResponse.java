/*
 * Holds an evaluation update's returned status and time spent in public fields.
 */
package com.talmelin.core.apis.v2.evaluation;

@SuppressWarnings("unused")
public class APIUpdateAssignmentEvaluationResponse {

    public String status;
    public long time_spent;

    public APIUpdateAssignmentEvaluationResponse() {
    }

}
