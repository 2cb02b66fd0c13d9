package com.talmelin.core.events.unzip;

/**
 * Announces that the extraction of the zip under key finished, once for each source that asked for it.
 */
public class UnzipFinishedEvent {

    private final String source;
    private final String key;
    private final long id;

    /**
     * One event is sent per requesting source, so several events may share a key and id.
     */
    public UnzipFinishedEvent(String source, String key, long id) {
        this.source = source;
        this.key = key;
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public String getKey() {
        return key;
    }

    public long getId() {
        return id;
    }
}
