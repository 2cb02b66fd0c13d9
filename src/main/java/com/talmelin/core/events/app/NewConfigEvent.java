package com.talmelin.core.events.app;

/**
 * Carries a new app config as its JSON text.
 */
public class NewConfigEvent {

    private final String config;

    /**
     * This is raw JSON text and is not parsed or validated here.
     */
    public NewConfigEvent(String config) {
        this.config = config;
    }

    public String getConfig() {
        return config;
    }
}
