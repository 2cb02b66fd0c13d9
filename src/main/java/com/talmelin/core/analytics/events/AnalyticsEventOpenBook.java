/*
 * Immutable analytics event that pairs an Assignment with the Book it refers to.
 */
package com.talmelin.core.analytics.events;

import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;

public class AnalyticsEventOpenBook extends AnalyticsEventBase {
    public final Assignment assignment;
    public final Book book;

    public AnalyticsEventOpenBook(Assignment assignment, Book book) {
        this.assignment = assignment;
        this.book = book;
    }
}
