package com.talmelin.core.managers.Indexation;

/**
 * A page waiting to be indexed, with the local file its text is read from.
 */
public class IndexationPage {

    private String bookId;
    private String pageId;
    private String localPath;

    /**
     * Fields are set only here; with no setters, a queued page never changes.
     */
    public IndexationPage(String bookId, String pageId, String localPath) {
        this.bookId = bookId;
        this.pageId = pageId;
        this.localPath = localPath;
    }

    public String getBookId() {
        return bookId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getLocalPath() {
        return localPath;
    }
}
