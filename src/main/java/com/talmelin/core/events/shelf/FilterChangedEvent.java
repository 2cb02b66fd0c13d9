package com.talmelin.core.events.shelf;

import com.talmelin.core.managers.ContentManager;

/**
 * Posted when the filters of the shelf or the store changed.
 */
public class FilterChangedEvent {

    private final ContentManager.Origin origin;

    /**
     * origin tells whether the shelf filters or the store filters changed.
     */
    public FilterChangedEvent(ContentManager.Origin origin) {
        this.origin = origin;
    }

    public ContentManager.Origin getOrigin() {
        return origin;
    }
}
