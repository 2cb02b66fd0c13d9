package com.talmelin.core.events.download;

/**
 * Announces that the download of the book was paused.
 */
public class DownloadPauseEvent {

    private final String id;

    /**
     * Carries only the book id; the progress reached is not included.
     */
    public DownloadPauseEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
