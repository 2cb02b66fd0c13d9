package com.talmelin.core.events.app;

/**
 * Reports whether the screen is on (app in foreground) or off.
 */
public class ScreenEvent {

    private final boolean screenOn;

    /**
     * The state is fixed once built; each change is a new event.
     */
    public ScreenEvent(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public boolean hasScreenOn() {
        return screenOn;
    }
}
