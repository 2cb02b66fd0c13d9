package com.talmelin.core.events.app;

/**
 * Reports whether the network is connected.
 */
public class ConnectivityEvent {

    private final boolean connected;

    /**
     * The state is fixed once built; a change needs a new event.
     */
    public ConnectivityEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
