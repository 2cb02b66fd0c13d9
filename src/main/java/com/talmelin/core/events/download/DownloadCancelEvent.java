package com.talmelin.core.events.download;

/**
 * Announces that the download of the book stopped before its end, and why.
 */
public class DownloadCancelEvent {

    /**
     * CANCELED means stopped on request. FAILED means the download broke off on its own.
     */
    public enum CancelReason {
        CANCELED, FAILED
    }

    private final String id;
    private final CancelReason reason;

    public DownloadCancelEvent(String id, CancelReason reason) {
        this.id = id;
        this.reason = reason;
    }

    public String getId() {
        return id;
    }

    public CancelReason getReason() {
        return reason;
    }
}
