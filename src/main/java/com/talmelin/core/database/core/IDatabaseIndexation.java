package com.talmelin.core.database.core;

import com.talmelin.core.ui.search.SearchContentResult;

import java.util.ArrayList;

/**
 * Full-text index of the pages of the books, shared across users.
 */
@DBInterface(category = "Indexation")
public interface IDatabaseIndexation {
    int getPagesCount(String bookId);

    ArrayList<String> getIndexedPages(String bookId);

    /**
     * @param row [bookId, pageId, text]
     */
    void insertRowIndexation(ArrayList row);

    /**
     * Removes every indexed page of the book.
     */
    void removeIndexation(String bookId);

    /**
     * Searches only within the pages of the given book.
     */
    ArrayList<SearchContentResult> searchForBookId(String bookId, String searchTerm);
}
