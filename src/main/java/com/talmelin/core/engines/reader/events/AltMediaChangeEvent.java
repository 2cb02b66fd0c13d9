package com.talmelin.core.engines.reader.events;

/**
 * Posted when the alternative text on media is switched on or off.
 */
public class AltMediaChangeEvent {

    /**
     * Carries the new state, so handlers set it rather than toggle their own.
     */
    private final boolean altMediaEnabled;

    public AltMediaChangeEvent(boolean altMediaEnabled) {
        this.altMediaEnabled = altMediaEnabled;
    }

    public boolean isAltMediaEnabled() {
        return altMediaEnabled;
    }
}
