/*
 * Holds search terms exactly as given, read through a getter, without extending
 * AnalyticsEventBase.
 */
package com.talmelin.core.analytics.events;

public class AnalyticsEventSearch {
    private final String searchTerms;

    public AnalyticsEventSearch(String searchTerms) {
        this.searchTerms = searchTerms;
    }

    public String getSearchTerms() {
        return searchTerms;
    }
}
