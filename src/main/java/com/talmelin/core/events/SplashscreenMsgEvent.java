package com.talmelin.core.events;

/**
 * Carries a message to show on the splash screen.
 */
public class SplashscreenMsgEvent {

    private final String message;

    /**
     * The message is fixed at construction and stored as given.
     */
    public SplashscreenMsgEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
