/*
 * Event holding a user id and a display name, both final and stored exactly as passed.
 */
package com.talmelin.core.events.login;

public class LoginEvent {

    private final String userId;
    private final String displayName;

    public LoginEvent(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getUserId() {
        return this.userId;
    }
}
