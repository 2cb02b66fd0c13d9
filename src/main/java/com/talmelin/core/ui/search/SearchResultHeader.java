package com.talmelin.core.ui.search;

/**
 * Section title in the search results list.
 */
public class SearchResultHeader {
    private final String title;

    /**
     * The title is shown as given; nothing here localizes it.
     */
    public SearchResultHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
