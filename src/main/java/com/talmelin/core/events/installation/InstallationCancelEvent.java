package com.talmelin.core.events.installation;

/**
 * Announces that the installation of the book was canceled.
 */
public class InstallationCancelEvent {

    private final String id;

    /**
     * Carries only the id, with no reason, unlike DownloadCancelEvent.
     */
    public InstallationCancelEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
