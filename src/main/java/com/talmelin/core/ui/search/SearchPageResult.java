package com.talmelin.core.ui.search;

/**
 * A page of the book whose number matches the search; target is the page path, with a '#' part
 * when the page starts inside a file.
 */
public class SearchPageResult {
    private final String bookId;
    private final String pageId;
    private final String pageTitle;
    private final String pageNum;
    private final String target;

    /**
     * All five parameters are Strings, so arguments given in the wrong order still compile.
     * pageNum is text, not a number.
     */
    public SearchPageResult(String bookId, String pageId, String pageTitle, String pageNum, String target) {
        this.bookId = bookId;
        this.pageId = pageId;
        this.pageTitle = pageTitle;
        this.pageNum = pageNum;
        this.target = target;
    }

    public String getBookId() {
        return bookId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getPageNum() {
        return pageNum;
    }

    public String getTarget() {
        return target;
    }
}
