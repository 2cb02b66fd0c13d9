package com.talmelin.core.events.installation;

/**
 * Announces that the installation of the book has begun.
 */
public class InstallationStartEvent {

    private final String id;

    /**
     * Carries only the id; the number of steps is not included.
     */
    public InstallationStartEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
