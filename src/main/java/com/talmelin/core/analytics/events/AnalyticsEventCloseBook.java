package com.talmelin.core.analytics.events;

/**
 * Event for closing a book; id is the id its stats are kept under.
 */
public class AnalyticsEventCloseBook extends AnalyticsEventBase {
    /**
     * Set once at construction and stored unchecked, so it may be null.
     */
    public final String id;

    public AnalyticsEventCloseBook(String id) {
        this.id = id;
    }
}
