/*
 * Opens an on-device SQLite database and passes each index operation to static helpers, with a
 * readable connection for lookups and a writable one for changes. SQLiteOpenHelper creates or
 * upgrades the schema only when a connection is first requested, so init forces that step at
 * startup instead of during the first search.
 */
package com.talmelin.core.database.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talmelin.core.database.core.IDatabaseIndexation;
import com.talmelin.core.database.core.IDatabaseManager;
import com.talmelin.core.ui.search.SearchContentResult;

import java.util.ArrayList;

/**
 * SQLite database holding the full-text index of the books' pages; the queries are those of
 * IndexationTableSqlite. The index is rebuilt (dropped and created empty) when the version changes.
 */
public class IndexationManagerSqlite extends SQLiteOpenHelper implements IDatabaseManager, IDatabaseIndexation {
    private static final String DATABASE_NAME = "gtIndexation.db";
    /**
     * Raising this number makes the next open call onUpgrade, after which every book has to be
     * indexed again.
     */
    private static final int DATABASE_VERSION = 1;

    public IndexationManagerSqlite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Opens the database now, creating the index table on first run.
     */
    @Override
    public void init(Context context) {
        // The returned handle is not kept; SQLiteOpenHelper caches the open database, and later
        // calls reuse it.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        IndexationTableSqlite.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped before it is created again, so creating it does not fail because it
        // already exists.
        IndexationTableSqlite.dropIfExist(db);
        IndexationTableSqlite.create(db);
    }

    @Override
    public int getPagesCount(String bookId) {
        // getReadableDatabase normally returns the same writable connection and falls back to
        // read-only only when the database cannot be opened for writing.
        return IndexationTableSqlite.getPagesCount(getReadableDatabase(), bookId);
    }

    @Override
    public ArrayList<String> getIndexedPages(String bookId) {
        return IndexationTableSqlite.getIndexedPages(getReadableDatabase(), bookId);
    }

    @Override
    public void insertRowIndexation(ArrayList row) {
        IndexationTableSqlite.insertRowIndexation(getWritableDatabase(), row);
    }

    @Override
    public void removeIndexation(String bookId) {
        IndexationTableSqlite.removeIndexation(getWritableDatabase(), bookId);
    }

    @Override
    public ArrayList<SearchContentResult> searchForBookId(String bookId, String searchTerm) {
        return IndexationTableSqlite.searchInBook(getReadableDatabase(), bookId, searchTerm);
    }
}
