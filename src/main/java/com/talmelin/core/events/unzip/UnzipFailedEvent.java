package com.talmelin.core.events.unzip;

import com.talmelin.core.utils.UnzipError;

/**
 * Announces that the extraction of the zip under key failed, with the error.
 */
public class UnzipFailedEvent {

    private final String key;
    private final long id;
    private final UnzipError error;

    /**
     * key and id name the extraction, and error tells why it failed.
     */
    public UnzipFailedEvent(String key, long id, UnzipError error) {
        this.key = key;
        this.id = id;
        this.error = error;
    }

    public String getKey() {
        return key;
    }

    public long getId() {
        return id;
    }

    public UnzipError getError() {
        return error;
    }
}
