/*
 * Event holding an int cause for a note UI action; the constants name three causes, though the
 * constructor accepts any int.
 */
package com.talmelin.core.events.reader;

public class NoteUIEvent {
    public static final int CREATE = 1;
    public static final int CREATE_FROM_HIGHLIGHT = 2;
    public static final int UPDATE = 3;

    private int cause;

    public NoteUIEvent(int cause) {
        this.cause = cause;
    }

    public int getCause() {
        return cause;
    }
}
