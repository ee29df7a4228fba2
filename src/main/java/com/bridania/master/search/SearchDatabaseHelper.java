/*
 * Keeps the search index and query history in one SQLite database through the SQLite Android
 * bindings. The index is an FTS4 virtual table, filled in bulk by addSearchResults and matched by
 * word prefix in getWordMatches. The history table keeps each submitted string with its app id,
 * and getSearchHistory returns the latest three for an app. The constructor opens the database for
 * writing and stores that handle on the open helper; all writes use that handle, while reads ask
 * the helper for a readable database.
 */
package com.bridania.master.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteOpenHelper;
import org.sqlite.database.sqlite.SQLiteQueryBuilder;

public class SearchDatabaseHelper {

    /**
     * Stored in the model_type column; SearchAdapter and SearchFragment switch on these values.
     */
    public static final String NEWS_TYPE = "NEWS";
    public static final String ARTIST_TYPE = "ARTIST";
    public static final String EVENT_TYPE = "EVENT";
    public static final String POI_TYPE = "POI";
    public static final String STAGE_TYPE = "STAGE";
    public static final String SAVED_PIN_TYPE = "SAVED_PIN";
    public static final String PARKING_TYPE = "PARKING";
    /**
     * Column names shared by the index table, its inserts and callers' column lists.
     */
    public static final String COL_WORD = "words";
    public static final String COL_DEFINITION = "definition";
    public static final String COL_TYPE = "model_type";
    public static final String COL_ENTITY_ID = "entity_id";
    public static final String COL_IMAGE = "image";

    public final SearchDbOpenHelper dbHelper;

    public SearchDatabaseHelper(Context context) {
        dbHelper = new SearchDbOpenHelper(context);
        // Opening creates or upgrades the schema on first use; onCreate and onUpgrade also assign
        // database, and this line sets it when neither runs.
        dbHelper.database = dbHelper.getWritableDatabase();
    }

    public void addHistoryEntry(String entry, int appId) {
        dbHelper.insertHistoryEntry(entry, appId);
    }

    public static class SearchDbOpenHelper extends SQLiteOpenHelper {

        /**
         * Raising this makes existing installs run onUpgrade on next open.
         */
        private static final int DATABASE_VERSION = 1;
        private static final String SEARCH_ITEMS_TABLE = "search";
        private static final String SEARCH_HISTORY_TABLE = "history";
        private static final String COL_TERMS = "terms";
        private static final String COL_APP_ID = "app_id";

        public SQLiteDatabase database;

        public SearchDbOpenHelper(Context context) {
            // The bindings helper is given a full path, resolved through getDatabasePath into the
            // app's databases directory.
            super(context, context.getDatabasePath("SearchDatabase").getAbsolutePath(),
                    null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            this.database = db;
            // FTS4 columns take no types; only the history table declares them.
            database.execSQL("CREATE VIRTUAL TABLE " + SEARCH_ITEMS_TABLE + " USING fts4 ("
                    + COL_WORD + ", "
                    + COL_DEFINITION + ", "
                    + COL_TYPE + ", "
                    + COL_ENTITY_ID + ", "
                    + COL_IMAGE + ")");
            database.execSQL("CREATE TABLE " + SEARCH_HISTORY_TABLE + " (" + COL_TERMS + " TEXT, " + COL_APP_ID + " INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the search table is dropped and recreated. The history table is kept and is
            // created only if it does not already exist.
            db.execSQL("DROP TABLE IF EXISTS " + SEARCH_ITEMS_TABLE);
            this.database = db;
            database.execSQL("CREATE VIRTUAL TABLE " + SEARCH_ITEMS_TABLE + " USING fts4 ("
                    + COL_WORD + ", "
                    + COL_DEFINITION + ", "
                    + COL_TYPE + ", "
                    + COL_ENTITY_ID + ", "
                    + COL_IMAGE + ")");
            database.execSQL("CREATE TABLE IF NOT EXISTS " + SEARCH_HISTORY_TABLE + " (" + COL_TERMS + " TEXT, " + COL_APP_ID + " INTEGER)");
        }

        /**
         * Nothing is deduplicated: submitting the same string twice adds two rows, and both count
         * toward the latest three.
         */
        void insertHistoryEntry(String entry, int appId) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_TERMS, entry);
            contentValues.put(COL_APP_ID, appId);
            database.insert(SEARCH_HISTORY_TABLE, null, contentValues);
        }
    }

    /**
     * All rows go in one transaction: if the third of five inserts throws,
     * setTransactionSuccessful is skipped and endTransaction rolls back all five. The exception is
     * printed, not rethrown.
     */
    public void addSearchResults(List<SearchResult> searchResults) {
        SearchDbOpenHelper dbOpenHelper = dbHelper;
        dbHelper.database.beginTransaction();
        try {
            for (SearchResult result : searchResults) {
                ContentValues contentValues = new ContentValues();
                // words holds the text matched by queries; definition holds the display key and
                // sets the result order.
                contentValues.put(SearchDatabaseHelper.COL_WORD, result.getWords());
                contentValues.put(SearchDatabaseHelper.COL_DEFINITION, result.getKey());
                contentValues.put(SearchDatabaseHelper.COL_TYPE, result.getType());
                contentValues.put(SearchDatabaseHelper.COL_ENTITY_ID, result.getEntityId());
                contentValues.put(SearchDatabaseHelper.COL_IMAGE, result.getImage());
                dbOpenHelper.database.insert("search", null, contentValues);
            }
            dbOpenHelper.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbOpenHelper.database.endTransaction();
        }
    }

    public Cursor getWordMatches(String query, String[] columns) {
        // MATCH is limited to the words column.
        String selection = COL_WORD + " MATCH ?";
        // Trailing wildcard makes the full-text search match word prefixes
        String[] selectionArgs = new String[] {query + "*"};
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("search");
        // Results are sorted by definition, ascending.
        Cursor cursor = builder.query(dbHelper.getReadableDatabase(),
                columns, selection, selectionArgs, null, null, COL_DEFINITION + " ASC");
        // Returns null when nothing matches; otherwise the cursor is already on its first row and
        // the caller must close it.
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    public Cursor getSearchHistory(int appId) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("history");
        String[] selectionArgs = new String[] { String.valueOf(appId) };
        String selection = "app_id = ?";
        // Newest first, at most three: after "a", "b", "c", "d" are added for app 5, the result is
        // d, c, b.
        Cursor cursor = builder.query(dbHelper.getReadableDatabase(), new String[] {"terms"}, selection, selectionArgs, null, null, "ROWID DESC", "3");
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Clears rows for every app, not just the active one.
     */
    public void clearSearchTable() {
        dbHelper.database.execSQL("DELETE FROM search");
    }

    public void clearHistoryTable() {
        dbHelper.database.execSQL("DELETE FROM history");
    }

}
