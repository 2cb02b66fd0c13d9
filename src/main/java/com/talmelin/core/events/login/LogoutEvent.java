package com.talmelin.core.events.login;

/**
 * Raised on logout with the user's id.
 */
public class LogoutEvent {

    private final String userId;

    /**
     * Carries the id of the user who logged out, as given.
     */
    public LogoutEvent(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
