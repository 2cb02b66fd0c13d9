package com.talmelin.core.events.installation;

/**
 * Generic installation event posted beside each specific one; the cause tells which step it is.
 * Progress is only set for Progress and success only for End.
 */
public class InstallationEvent {

    public enum Cause {
        Start, Progress, End, Canceled
    }

    private final Cause cause;
    private final String id;
    private final int progress;
    private final boolean success;

    public InstallationEvent(Cause cause, String id) {
        // For Start and Canceled: progress 0 and success false.
        this(cause, id, 0, false);
    }

    public InstallationEvent(Cause cause, String id, int progress) {
        // For Progress. success stays false here and does not signal a failure.
        this(cause, id, progress, false);
    }

    public InstallationEvent(Cause cause, String id, boolean success) {
        // For End. progress stays 0 whatever was really reached.
        this(cause, id, 0, success);
    }

    private InstallationEvent(Cause cause, String id, int progress, boolean success) {
        this.cause = cause;
        this.id = id;
        this.progress = progress;
        this.success = success;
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
