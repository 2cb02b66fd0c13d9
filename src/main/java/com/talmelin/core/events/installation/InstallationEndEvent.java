package com.talmelin.core.events.installation;

/**
 * Announces the end of the installation of the book; success tells whether it worked.
 */
public class InstallationEndEvent {

    private final String id;
    private final boolean success;

    /**
     * End is posted for failures too, so check success before using the book.
     */
    public InstallationEndEvent(String id, boolean success) {
        this.id = id;
        this.success = success;
    }

    public String getId() {
        return id;
    }

    public boolean isSuccess() {
        return success;
    }
}
