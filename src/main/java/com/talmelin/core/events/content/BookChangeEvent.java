package com.talmelin.core.events.content;

/**
 * Posted when the identified book changed.
 */
public class BookChangeEvent {

    private final String id;

    /**
     * Carries only the book id, not the book.
     */
    public BookChangeEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
