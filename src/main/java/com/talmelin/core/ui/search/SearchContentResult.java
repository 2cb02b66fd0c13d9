/*
 * Holds one search hit inside a page: the book and page ids, the matched text snippets, and
 * display state that the list sets and toggles after construction. That state is the page title,
 * the search phrase and the expanded flag, which starts false.
 */
package com.talmelin.core.ui.search;

import android.text.TextUtils;

import java.util.ArrayList;

public class SearchContentResult {

    private final String bookId;
    private String pageTitle;
    private final String pageId;
    private final ArrayList<String> texts;
    private Boolean expanded;
    private String searchString;

    public SearchContentResult(String bookId, String pageId, ArrayList<String> texts) {
        this.bookId = bookId;
        this.pageId = pageId;
        this.texts = texts;
        this.expanded = false;
    }

    public String getBookId() {
        return bookId;
    }

    public Boolean getExpanded() {
        return expanded;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * Expanded joins snippets with "\n\n", so "ab" and "cd" give "ab\n\ncd"; collapsed returns
     * only the first snippet. ContentViewHolder relies on that two-character separator when
     * placing highlights.
     */
    public String getResult() {
        return expanded ? TextUtils.join("\n\n", texts) : texts.get(0);
    }

    public String getSearchString() {
        return searchString;
    }

    public ArrayList<String> getTexts() {
        return texts;
    }

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

}
