/*
 * Detects data left by an older version of the library from its database file alone, and then
 * deletes that data in one pass. needMigration is the check a caller makes before calling migrate.
 */
package com.talmelin.gtreader.cup;

import android.content.Context;
import android.content.SharedPreferences;

import com.talmelin.core.utils.FileUtils;

import java.io.File;

/**
 * Removes the books, database, preferences and cache left by an older version of the library.
 */
public class CupMigration
{
    private static final String BOOK_FOLDER = "/.books";
    private static final String DATABASE = "gtDatabase.db";
    private static final String SHARED_PREFS = "MY_SHARED_PREF";
    private static final String ALERTS_PREFS = "alerts";

    public static boolean needMigration( Context context )
    {
        // Only the database file decides; the books folder and the preferences are not checked.
        File books = new File( context.getDatabasePath( DATABASE ).toString() );
        return books.exists();
    }

    public static void migrate( Context context )
    {
        FileUtils.deleteRecursive( new File( context.getExternalFilesDir( null ).getAbsolutePath() + BOOK_FOLDER ) );
        FileUtils.deleteFile( context.getDatabasePath( DATABASE ).toString() );
        // Also removes the SQLite rollback journal kept beside the database.
        FileUtils.deleteFile( context.getDatabasePath( DATABASE + "-journal").toString() );
        SharedPreferences mPrefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE );
        // apply() writes the cleared preferences asynchronously, so migrate can return before the
        // change reaches disk.
        mPrefs.edit().clear().apply();
        mPrefs = context.getSharedPreferences(ALERTS_PREFS, Context.MODE_PRIVATE );
        mPrefs.edit().clear().apply();
        FileUtils.deleteRecursive( context.getCacheDir() );
    }
}
