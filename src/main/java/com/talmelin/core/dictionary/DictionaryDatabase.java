/*
 * Reads dictionary definitions from a prebuilt SQLite file that is copied from the app assets into
 * the app's external files folder. The file is opened read-only in the constructor, and every
 * lookup goes through that handle. The helper's create and upgrade hooks do nothing.
 * getDefinitions joins word rows to their definition rows and returns the stored definition
 * strings in pos order.
 */
package com.talmelin.core.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.talmelin.core.utils.FileUtils;

import java.util.ArrayList;

public class DictionaryDatabase extends SQLiteOpenHelper {

	/**
	 * A word row maps a word to a definition id, and pos sets the order of the results.
	 */
	public static final String TABLE_WORDS = "word";
	public static final String COL_WORDS_KEY = "word"; // word
	public static final String COL_WORDS_REF = "definitionId"; // definitionId
	public static final String COL_WORDS_POS = "pos"; // order by pos

	public static final String TABLE_DEFINITION = "definition";
	public static final String COL_DEFINITION_KEY = "id";
	public static final String COL_DEFINITION_CONTENT = "def";

	public static final String DATABASE_NAME = "gtDico.db";
	public static final String DATABASE_FOLDER = "dictionary";
	public static final String RELATIVE_PATH = DATABASE_FOLDER + "/" + DATABASE_NAME;

	Context context;

    protected SQLiteDatabase db;

	public DictionaryDatabase(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
		// Opens the copied file directly and read-only, so copyDbOnDevice has to put the file in
		// place before this runs.
		db = SQLiteDatabase.openDatabase(getDatabasePath(context), null, SQLiteDatabase.OPEN_READONLY);
		if (db == null) throw new RuntimeException("Database not found " + getDatabasePath(context));
	}

    /**
     * Copies the database file from the "dictionary" asset folder into the matching external
     * folder, which is where the constructor opens it.
     */
    public static void copyDbOnDevice(Context context) {
        FileUtils.copyAssets(context, getRootPath(context) + DATABASE_FOLDER, DATABASE_FOLDER, new String[]{DATABASE_NAME});
    }

    protected static String getDatabasePath(Context context) {
        return getRootPath(context) + RELATIVE_PATH;
    }

    protected static String getRootPath(Context c) {
        // The trailing slash lets RELATIVE_PATH be appended directly, giving
        // "<external>/dictionary/gtDico.db".
        String external = c.getExternalFilesDir(null).getAbsolutePath() + "/";
        return external;
    }

    /**
     * Left empty because the schema comes with the copied file and is never built here.
     */
    @Override
	public void onCreate(SQLiteDatabase arg0) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns an empty list for a null or empty word. If the query throws, the error is logged and
	 * the definitions collected so far are returned.
	 */
	public ArrayList<String> getDefinitions(String word) {
		long start = System.currentTimeMillis();

		ArrayList<String> queryResult = new ArrayList<String>();
		if (!TextUtils.isEmpty(word)) {
			// The word is bound as a parameter and filtered in the ON clause. For a word with rows
			// at pos 1 and 2, the two definition strings come back in that order.
			final String sqlWordQuery = "SELECT " + TABLE_DEFINITION + "." + COL_DEFINITION_CONTENT
					+ " FROM " + TABLE_WORDS
					+ " INNER JOIN " + TABLE_DEFINITION
					+ " ON " + COL_WORDS_KEY + " = ?"
					+ " AND " + COL_WORDS_REF + "=" + COL_DEFINITION_KEY
					+ " ORDER BY " + COL_WORDS_POS;

			Cursor c = db.rawQuery(sqlWordQuery, new String[]{word});
			try {

				// A null cursor or one with no rows leaves the list empty.
				if (c != null && c.moveToFirst()) {
					do {
						String def = c.getString(0);
						queryResult.add(def);
					} while (c.moveToNext());
				}
				c.close();
			} catch (Exception e) {
				Log.e("DatabaseManager", "getWord() Erreur : " + e.getMessage());
			}
		}
		Log.d("DEFINITION", "Time: " + (System.currentTimeMillis() - start));
		return queryResult;
	}
}
