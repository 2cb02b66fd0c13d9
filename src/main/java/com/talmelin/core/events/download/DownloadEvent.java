package com.talmelin.core.events.download;

/**
 * Generic download event posted beside each specific one; the cause tells which step it is.
 * Progress is only set for Progress and source (the downloaded file) only for End.
 */
public class DownloadEvent {

    public enum Cause {
        Start, Pause, Resume, Progress, End, Canceled, Failed
    }

    private final Cause cause;
    private final String id;
    private final int progress;
    private final String source;

    public DownloadEvent(Cause cause, String id) {
        // For Start, Pause, Resume, Canceled and Failed: progress 0 and no source.
        this(cause, id, 0, null);
    }

    public DownloadEvent(Cause cause, String id, int progress) {
        this(cause, id, progress, null);
    }

    /**
     * For End; progress stays 0 whatever was reached.
     */
    public DownloadEvent(Cause cause, String id, String source) {
        this(cause, id, 0, source);
    }

    /**
     * Every public constructor ends here, so each field is set exactly once.
     */
    private DownloadEvent(Cause cause, String id, int progress, String source) {
        this.cause = cause;
        this.id = id;
        this.progress = progress;
        this.source = source;
    }

    public Cause getCause() {
        return cause;
    }

    public String getId() {
        return id;
    }

    public int getProgress() {
        return progress;
    }
}
