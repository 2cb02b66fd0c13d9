/*
 * Immutable event pairing a sender object with a tab id; the assignments desk fragment reads both
 * to relabel the matching tab.
 */
package com.talmelin.core.ui.desk.items.assignments;

public class AssignmentContentChangeEvent {

    private final Object sender;
    private final String id;

    public AssignmentContentChangeEvent(Object sender, String id) {
        this.sender = sender;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Object getSender() {
        return sender;
    }
}
