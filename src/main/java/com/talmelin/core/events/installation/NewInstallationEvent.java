package com.talmelin.core.events.installation;

/**
 * Asks for the installation of the book from the given source file.
 */
public class NewInstallationEvent {

    private final String id;
    private final String source;

    /**
     * source is what the installation will read from; nothing is installed yet.
     */
    public NewInstallationEvent(String id, String source) {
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
