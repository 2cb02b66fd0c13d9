package com.talmelin.core.events.unzip;

/**
 * Announces that the extraction of the zip under key started; extra is passed along as given.
 */
public class UnzipStartedEvent {

    private final String key;
    private final long id;
    private final Object extra;

    /**
     * extra is untyped and passed through unchanged, so subscribers must cast it to what the
     * sender put in.
     */
    public UnzipStartedEvent(String key, long id, Object extra) {
        this.key = key;
        this.id = id;
        this.extra = extra;
    }

    public String getKey() {
        return key;
    }

    public long getId() {
        return id;
    }

    public Object getExtra() {
        return extra;
    }
}
