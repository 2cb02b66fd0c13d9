/*
 * Immutable event naming a book by id with its download progress as an int; the scale of progress
 * is set by whoever posts it.
 */
package com.talmelin.core.events.download;

/**
 * Reports the download progress of the book.
 */
public class DownloadProgressEvent {

    private final String id;
    private final int progress;

    public DownloadProgressEvent(String id, int progress) {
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
