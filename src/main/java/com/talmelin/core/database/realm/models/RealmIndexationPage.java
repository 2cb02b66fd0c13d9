/*
 * Defines the Realm row that names one page of a book by book id and page id, together with the
 * local path of its content, so that the page can be indexed later.
 */
package com.talmelin.core.database.realm.models;

import io.realm.RealmObject;

/**
 * A page of a book still waiting for full-text indexation.
 */
public class RealmIndexationPage extends RealmObject {
    private String bookId;
    private String pageId;
    private String localPath;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
