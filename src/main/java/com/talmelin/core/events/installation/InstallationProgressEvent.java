/*
 * Immutable event pairing a book id with its installation progress; the range of progress is
 * chosen by the poster, not by this class.
 */
package com.talmelin.core.events.installation;

/**
 * Reports the installation progress of the book.
 */
public class InstallationProgressEvent {

    private final String id;
    private final int progress;

    public InstallationProgressEvent(String id, int progress) {
        this.id = id;
        this.progress = progress;
    }

    public String getId() {
        return id;
    }

    public int getProgress() {
        return progress;
    }
}
