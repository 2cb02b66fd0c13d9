package com.talmelin.core.engines.reader.events;

/**
 * Asks the reader to go to a page of the book, given by its path, and an optional anchor in it.
 */
public class GoToPageEvent {

    private final String path;
    /**
     * Optional, so handlers must accept null; the path alone opens the page.
     */
    private final String anchor;

    public GoToPageEvent(String path, String anchor) {
        this.path = path;
        this.anchor = anchor;
    }

    public String getAnchor() {
        return anchor;
    }

    public String getPath() {
        return path;
    }
}
