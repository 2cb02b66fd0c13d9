package com.talmelin.core.events;

/**
 * Raised when a table in the page is touched; event is "start" or "end".
 */
public class TouchTableEvent {

    private final String event;

    /**
     * The value comes unchecked from the page's touchTable call.
     */
    public TouchTableEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
