package com.talmelin.core.engines.reader.contentmodifiers;

import com.talmelin.core.models.book.v2.Book;

/**
 * Page size and book orientation given to a content modifier.
 */
public class ContentModifierContext {
    /**
     * Fields are public and start at 0 and null until the caller fills them.
     */
    public int width;
    public int height;
    public Book.BookOrientation orientation;
}
