package com.talmelin.core.events.content;

/**
 * Posted when the identified book was deleted.
 */
public class BookDeleteEvent {

    private final String id;

    /**
     * Carries only the id, since the book was already deleted.
     */
    public BookDeleteEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
