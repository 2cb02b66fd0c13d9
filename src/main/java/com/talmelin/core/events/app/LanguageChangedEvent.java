package com.talmelin.core.events.app;

/**
 * Posted when the app language changes.
 */
public class LanguageChangedEvent {

    private final String language;

    /**
     * The language is carried as given; its format is not checked here.
     */
    public LanguageChangedEvent(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
