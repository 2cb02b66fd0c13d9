package com.talmelin.core.events.download;

/**
 * Announces that the download of the book ended, with the downloaded file.
 */
public class DownloadEndEvent {

    private final String id;
    private final String source;

    /**
     * source is the downloaded file, carried as given; its existence is not checked.
     */
    public DownloadEndEvent(String id, String source) {
        this.id = id;
        this.source = source;
    }

    public String getId() {
        return id;
    }

    public String getSource() {
        return source;
    }
}
