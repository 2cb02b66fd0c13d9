package com.talmelin.core.database.core;

import com.talmelin.core.stats.BookStats;

import java.util.ArrayList;

/**
 * Stats are stored per pref and book id.
 */
@DBInterface(category = "Stats")
public interface IDatabaseStats {

    /**
     * Save book stats
     *
     * @param bookStats
     */
    void saveBookStats(String pref, String bookId, BookStats bookStats);

    /**
     * Return book stats
     *
     * @return
     */
    BookStats loadBookStats(String pref, String bookId);

    /**
     * Return all books stats
     *
     * @return
     */
    ArrayList<BookStats> loadAllBooksStats(String pref);
}
