/*
 * Event holding one boolean status, fixed at construction and read through getStatus.
 */
package com.talmelin.core.events.statistics;

public class StatsChangedEvent {
    private final boolean status;

    public StatsChangedEvent(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }

}
