/*
 * Immutable analytics event carrying a source string and a book's name and id.
 */
package com.talmelin.core.analytics.events;

public class AnalyticsEventBuyBook extends AnalyticsEventBase {
    public final String from;
    public final String bookName;
    public final String bookId;

    public AnalyticsEventBuyBook(String from, String bookName, String bookId) {
        this.from = from;
        this.bookName = bookName;
        this.bookId = bookId;
    }
}
