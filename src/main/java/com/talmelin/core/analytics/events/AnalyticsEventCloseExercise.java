package com.talmelin.core.analytics.events;

import com.talmelin.core.models.userinputs.Exercise;

import org.json.JSONObject;

/**
 * Event for a saved exercise: the id of its content, the exercise and the raw parameters sent by
 * the page (they hold "scorePerc").
 */
public class AnalyticsEventCloseExercise extends AnalyticsEventBase {
    private final String id;
    private final Exercise exercise;
    /**
     * Kept by reference, not copied, so later changes to the JSONObject show through getParams.
     */
    private final JSONObject params;

    /**
     * None of the three arguments is checked; any may be null.
     */
    public AnalyticsEventCloseExercise(String id, Exercise exercise, JSONObject params) {
        this.id = id;
        this.exercise = exercise;
        this.params = params;
    }

    public String getId() {
        return id;
    }

    public Exercise getExercise() {
        return exercise;
    }

    public JSONObject getParams() {
        return params;
    }
}
