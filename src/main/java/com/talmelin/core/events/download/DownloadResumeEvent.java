package com.talmelin.core.events.download;

/**
 * Announces that the download of the book was resumed.
 */
public class DownloadResumeEvent {

    private final String id;

    /**
     * Carries only the book id; the earlier progress is not included.
     */
    public DownloadResumeEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
