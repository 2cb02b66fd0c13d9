/*
 * Keeps queued analytics events in a local SQLite table until they are uploaded or expire. Each
 * row holds one event's JSON and its insert time; the worker adds rows, peeks the oldest batch,
 * deletes by id after a post, and purges by age when the store is opened. Every public operation
 * closes the helper when done, and a database error during a write deletes the whole file.
 */
package com.talmelin.core.analytics.engines.lms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventStore {
    private final EventDbHelper dbHelper;

    /**
     * The database file is named after the prefix; the one-argument constructor uses
     * AnalyticsAPI.TAG.
     */
    private static class EventDbHelper extends SQLiteOpenHelper {
        private final File databaseFile;

        EventDbHelper(Context context, String dbName) {
            super(context, dbName, null, 1);
            databaseFile = context.getDatabasePath(dbName);
        }

        public void deleteDatabase() {
            // Closes first so the open connection is released before the file is removed; the next
            // access recreates the schema through onCreate.
            close();
            databaseFile.delete();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(AnalyticsAPI.TAG, "Creating a new events DB");
            String eventsTableCreate = "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data STRING NOT NULL, created_at INTEGER NOT NULL);";
            db.execSQL(eventsTableCreate);
            // The created_at index serves both the age purge and the oldest-first batch query.
            String eventsTimeIndex = "CREATE INDEX IF NOT EXISTS time_idx ON events (created_at);";
            db.execSQL(eventsTimeIndex);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int existingVersion, int newVersion) {
            Log.d(AnalyticsAPI.TAG, "Upgrading application, replacing events DB");
            // Any version change drops the table, discarding unsent events.
            db.execSQL("DROP TABLE IF EXISTS events");
            String eventsTableCreate = "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data STRING NOT NULL, created_at INTEGER NOT NULL);";
            db.execSQL(eventsTableCreate);
            String eventsTimeIndex = "CREATE INDEX IF NOT EXISTS time_idx ON events (created_at);";
            db.execSQL(eventsTimeIndex);
        }
    }

    public EventStore(Context context) {
       this(context, AnalyticsAPI.TAG);
    }

    public EventStore(Context context, String prefix) {
        dbHelper = new EventDbHelper(context, prefix);
    }

    /**
     * Inserts the event and returns the total row count, which the worker compares with the upload
     * limit; returns -1 after a failure, by which point the database has been deleted.
     */
    public int addEvent(JSONObject message) {
        Cursor c = null;
        int ret = -1;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("data", message.toString());
            cv.put("created_at", System.currentTimeMillis());
            db.insert("events", null, cv);
            String countQuery = "SELECT COUNT(*) FROM events";
            c = db.rawQuery(countQuery, null);
            c.moveToFirst();
            int count = c.getInt(0);
            ret = count;
        } catch (SQLiteException e) {
            Log.e(AnalyticsAPI.TAG, "addJSON events FAILED. Deleting DB.", e);
            ret = -1;

            if (c != null) {
                c.close();
                c = null;
            }
            dbHelper.deleteDatabase();
        } finally {
            if (c != null) {
                c.close();
                c = null;
            }
            dbHelper.close();
        }
        return ret;
    }

    public String[] peekEvents() {
        Cursor c = null;
        String data = null;
        String idList = null;
        String queueString = null;
        try {
            final SQLiteDatabase db = dbHelper.getReadableDatabase();
            //extract oldest limit events
            String groupRequest = "SELECT * FROM events ORDER BY created_at ASC LIMIT 50";
            c = db.rawQuery(groupRequest, null);
            JSONArray array = new JSONArray();
            while (c.moveToNext()) {
                if (c.isLast()) {
                    // Only the last row's id is kept; cleanupEventsById later deletes every row
                    // with an id up to it. Example: peeking rows 7 to 56 returns "56".
                    idList = c.getString(c.getColumnIndex("_id"));
                }
                try {
                    JSONObject j = new JSONObject(c.getString(c.getColumnIndex("data")));

                    array.put(j);
                } catch (JSONException e) {
                    // malformed entries are skipped
                }
            }
            if (array.length() > 0) {
                queueString = array.toString();
            }
        } catch (SQLiteException e) {
            Log.e(AnalyticsAPI.TAG, "generateDataString events", e);
        } finally {
            dbHelper.close();
            if (c != null) {
                c.close();
            }
        }
        // Returns null when the table is empty, a query fails, or no row parsed as JSON.
        if (idList != null && queueString != null) {
            return new String[]{idList, queueString};
        }
        return null;
    }

    public void cleanupEventsById(String last_id) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Removes every row whose id is at most last_id, the batch just posted.
            db.delete("events", "_id <= ?", new String[]{last_id});
        } catch (SQLiteException e) {
            Log.e(AnalyticsAPI.TAG, "cleanupEvents events by id FAILED. Deleting DB.", e);
            dbHelper.deleteDatabase();
        } finally {
            dbHelper.close();
        }
    }

    public void cleanupEventsByTime(long time) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Removes rows stored at or before time; the worker passes the current time minus the
            // expiration.
            db.delete("events", "created_at <= " + time, null);
        } catch (SQLiteException e) {
            Log.e(AnalyticsAPI.TAG, "cleanupEvents events by time FAILED. Deleting DB.", e);
            dbHelper.deleteDatabase();
        } finally {
            dbHelper.close();
        }
    }

    public void resetDatabase() {
        // Deletes the file outright, dropping every unsent event.
        dbHelper.deleteDatabase();
    }
}
