package com.talmelin.core.ui.events;

/**
 * Posted with the key of the user preference that changed.
 */
public class UsersPrefChangedEvent {

    private final String pref;

    /**
     * Stored as given; a null key is not rejected here.
     */
    public UsersPrefChangedEvent(String pref) {
        this.pref = pref;
    }

    public String getPref() {
        return pref;
    }
}
