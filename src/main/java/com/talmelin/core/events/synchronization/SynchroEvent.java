/*
 * Event holding one SynchronizationManager.State in a final field, fixed at construction and
 * returned unchanged by getState.
 */
package com.talmelin.core.events.synchronization;

import com.talmelin.core.managers.SynchronizationManager;

public class SynchroEvent {
    private final SynchronizationManager.State state;

    public SynchroEvent(SynchronizationManager.State state) {
        this.state = state;
    }

    public SynchronizationManager.State getState() {
        return state;
    }
}
