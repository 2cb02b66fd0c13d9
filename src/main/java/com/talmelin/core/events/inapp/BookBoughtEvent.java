/*
 * Event object holding one final id, read back through getId.
 */
package com.talmelin.core.events.inapp;

public class BookBoughtEvent {

    private final String id;

    public BookBoughtEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }
}
