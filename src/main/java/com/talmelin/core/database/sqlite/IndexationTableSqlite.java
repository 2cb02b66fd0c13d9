/*
 * Keeps the text of each book page in an SQLite FTS4 virtual table with columns BOOK_ID, PAGE_ID
 * and TEXT, and searches it. Every method is static and works on a database the caller supplies.
 * create must run before any insert or query, and dropIfExist removes the table along with every
 * book's rows. Each book id passes through normalizeBookId before it is written or compared, so
 * writes and lookups agree. searchInBook reads every row of one book, finds matches in Java with
 * StringUtils.substringsArround, and labels each hit with a page title from the book ReaderEngine
 * holds.
 */
package com.talmelin.core.database.sqlite;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.search.SearchContentResult;
import com.talmelin.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Full-text search index of book page contents
 */
public class IndexationTableSqlite {

    /**
     * Splits on whitespace but keeps a double-quoted phrase whole. The second alternative can
     * match zero characters at each space, and the length check drops those empty matches; quotes
     * are then stripped. Example: foo "bar baz" qux gives [foo, bar baz, qux]. An unclosed "abc
     * fails the first alternative, is taken whole by the second, and gives abc.
     */
    private static ArrayList<String> splitSearchTerms(String searchString) {
        ArrayList<String> searchTerms = new ArrayList<>();
        Pattern pt = Pattern.compile("(\"\\b[^\"]*\")|(\\.*[^\\s]*)");
        Matcher m = pt.matcher(searchString);
        while (m.find()) {
            String substr = searchString.substring(m.start(), m.end());
            if (substr.length() > 0) {
                searchTerms.add(substr.replaceAll("\"", ""));
            }
        }
        return searchTerms;
    }

    /**
     * Drops hyphens and dots, so ab-1.2 becomes ab12; a null id throws NullPointerException.
     */
    private static String normalizeBookId(String bookId) {
        return bookId.replace("-", "").replace(".", "");
    }

    /**
     * A plain CREATE without IF NOT EXISTS, so execSQL throws when the table already exists; run
     * dropIfExist first to rebuild.
     */
    public static void create(SQLiteDatabase db) {
        String query = "CREATE VIRTUAL TABLE INDEXATION_FTS using fts4(BOOK_ID,PAGE_ID,TEXT);";
        db.execSQL(query);
    }

    public static void dropIfExist(SQLiteDatabase db) {
        String query = "DROP TABLE IF EXISTS INDEXATION_FTS";
        db.execSQL(query);
    }

    /**
     * Returns the PAGE_ID, which is column 1 in the created column order, of each row for the
     * book, in cursor order. On a book with no rows, moveToFirst leaves the cursor after the last
     * row and the list stays empty.
     */
    public static ArrayList<String> getIndexedPages(SQLiteDatabase db, String bookId) {
        ArrayList<String> results = new ArrayList<>();
        StringBuilder query = new StringBuilder();

        query.append("SELECT * FROM INDEXATION_FTS WHERE BOOK_ID = ?");
        Cursor cursor = db.rawQuery(query.toString(), new String[]{normalizeBookId(bookId)});

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                results.add(cursor.getString(1));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return results;
    }

    public static int getPagesCount(SQLiteDatabase db, String bookId) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT COUNT(*) FROM INDEXATION_FTS WHERE BOOK_ID=?");
        Cursor cursor = db.rawQuery(query.toString(), new String[]{normalizeBookId(bookId)});
        try {
            // COUNT(*) always yields one row, so this returns 0 for an unknown book.
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Each inner list holds book id, page id and text at indexes 0 to 2, all Strings, or the cast
     * throws. sqlEscapeString quotes each value. Rows run as separate statements with no
     * transaction here, so a failure partway leaves the earlier rows stored.
     */
    public static void insertIndexation(SQLiteDatabase db, ArrayList<ArrayList> list) {
        for (ArrayList item : list) {
            String query = "INSERT INTO INDEXATION_FTS(BOOK_ID, PAGE_ID, TEXT)" +
                    "VALUES (" + DatabaseUtils.sqlEscapeString(normalizeBookId((String) item.get(0))) + ", "
                    + DatabaseUtils.sqlEscapeString((String) item.get(1)) + "," +
                    " " + DatabaseUtils.sqlEscapeString((String) item.get(2)) + ");";
            db.execSQL(query);
        }
    }

    public static void insertRowIndexation(SQLiteDatabase db, ArrayList item) {
        String query = "INSERT INTO INDEXATION_FTS(BOOK_ID, PAGE_ID, TEXT)" +
                "VALUES (" + DatabaseUtils.sqlEscapeString(normalizeBookId((String) item.get(0))) + ", "
                + DatabaseUtils.sqlEscapeString((String) item.get(1)) + ", "
                + DatabaseUtils.sqlEscapeString((String) item.get(2)) + ");";
        db.execSQL(query);
    }

    public static void removeIndexation(SQLiteDatabase db, String bookId) {
        // LIKE lets % and _ in the normalized id act as wildcards and matches ASCII letters
        // without regard to case.
        String query = "DELETE FROM INDEXATION_FTS WHERE BOOK_ID LIKE ?";
        db.execSQL(query, new Object[]{normalizeBookId(bookId)});
    }

    /**
     * Gives one result per term and matching page, so a page that matches two terms appears twice,
     * with results grouped by term. Terms come from splitSearchTerms when the config flag is on;
     * otherwise the whole string is one term. The book's rows are re-read for each term.
     */
    public static ArrayList<SearchContentResult> searchInBook(SQLiteDatabase db, String bookId, String searchString) {
        Log.d("SEARCH", "Search in book...");
        long startAt = System.currentTimeMillis();
        ArrayList<SearchContentResult> results = new ArrayList<>();
        ArrayList<String> searchTerms = new ArrayList<>();
        if (ConfigManager.getInstance().getInternalConfig().enableSearchInContentByWords) {
            searchTerms.addAll(splitSearchTerms(searchString));
        } else {
            searchTerms.add(searchString);
        }
        Book book = ReaderEngine.getInstance().getBook();
        for (String searchTerm : searchTerms) {
            String query = "SELECT * FROM INDEXATION_FTS WHERE BOOK_ID = ?";
            Cursor cursor = db.rawQuery(query, new String[]{normalizeBookId(bookId)});
            cursor.moveToFirst();
            try {
                while (!cursor.isAfterLast()) {
                    int maxLength = 140;
                    ArrayList<String> substrings = StringUtils.substringsArround(cursor.getString(2), searchTerm, maxLength);
                    if (!substrings.isEmpty()) {
                        // The title comes from the book loaded in ReaderEngine, not from bookId,
                        // so that book must contain this page id.
                        String pageTitle = book.getPageWithId(cursor.getString(1)).getTitle();

                        // Column 0 is the stored, normalized BOOK_ID, for example ab12 rather than
                        // the ab-1.2 passed in.
                        SearchContentResult contentResult = new SearchContentResult(cursor.getString(0), cursor.getString(1), substrings);
                        contentResult.setPageTitle(pageTitle);
                        contentResult.setSearchString(searchTerm);
                        results.add(contentResult);
                    }
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }
        long duration = System.currentTimeMillis() - startAt;
        Log.d("SEARCH", "Search in book (" + duration + "ms): " + results.size() + " result(s)");
        return results;
    }

}
