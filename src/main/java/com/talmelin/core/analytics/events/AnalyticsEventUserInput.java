/*
 * Immutable record of an operation on an item, tagged by id, kind of item and action.
 */
package com.talmelin.core.analytics.events;

public class AnalyticsEventUserInput {
    public final String id;
    public final AnalyticsEventUserInput.Type type;
    public final AnalyticsEventUserInput.Action action;

    public AnalyticsEventUserInput(String id, AnalyticsEventUserInput.Type type, AnalyticsEventUserInput.Action action) {
        this.id = id;
        this.type = type;
        this.action = action;
    }

    /**
     * Lower-case constant names are part of each value's name() string.
     */
    public enum Type {
        bookmark, note, highlight
    }

    public enum Action {
        create, update, delete
    }
}
