package com.talmelin.core.events.content;

import com.talmelin.core.models.book.v2.Book;

/**
 * Posted when a book is replaced by its update.
 */
public class BookUpdateEvent {

    private final Book oldBook;
    private final Book newBook;

    /**
     * Both versions travel so subscribers can compare the book before and after the update.
     */
    public BookUpdateEvent(Book oldBook, Book newBook) {
        this.oldBook = oldBook;
        this.newBook = newBook;
    }

    public Book getOldBook() {
        return oldBook;
    }

    public Book getNewBook() {
        return newBook;
    }
}
