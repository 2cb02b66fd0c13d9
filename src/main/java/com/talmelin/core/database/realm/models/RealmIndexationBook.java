/*
 * Realm-stored record pairing a book id with an int page count, with plain accessors and no
 * primary key, so Realm allows two rows with one bookId.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;

public class RealmIndexationBook extends RealmObject {
    private String bookId;
    private int pageCount;

    public String getBookId() {
        return bookId;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
