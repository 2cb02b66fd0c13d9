package com.talmelin.core.ui.desk.events;

import com.talmelin.core.ui.desk.items.IDeskItem;

/**
 * Asks for the notification badge of a desk item to be refreshed.
 */
public class DeskItemNotificationEvent {

    private final String id;

    /**
     * Only the id is kept, so the event holds no reference to the item.
     */
    public DeskItemNotificationEvent(IDeskItem item) {
        this.id = item.getId();
    }

    public String getId() {
        return id;
    }
}
