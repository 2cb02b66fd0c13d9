/*
 * Holds a book id and a page count, both fixed at construction; the indexation manager reads these
 * back to requeue pending books.
 */
package com.talmelin.core.managers.Indexation;

public class IndexationBook {

    private String bookId;
    private int pageCount;

    public IndexationBook(String bookId, int pageCount) {
        this.bookId = bookId;
        this.pageCount = pageCount;
    }

    public String getBookId() {
        return bookId;
    }

    public int getPageCount() {
        return pageCount;
    }
}
