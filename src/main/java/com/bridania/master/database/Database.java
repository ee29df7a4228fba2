/*
 * Wraps one SQLite database from the SQLite Android bindings and leaves its schema to subclasses
 * through getVersion, onCreate and onUpgrade. The constructor opens the file in the app's database
 * directory and upgrades it when its stored version is older, or creates it and runs onCreate. The
 * other methods pass reads, writes and transaction control straight to the shared database field.
 * Writes are synchronized on the instance, while queries and execSQL are not.
 */
package com.bridania.master.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

import org.sqlite.database.sqlite.SQLiteDatabase;
import org.sqlite.database.sqlite.SQLiteException;

public abstract class Database {

    /**
     * Replaced by createNewDatabase and createInMemoryDatabase, so callers should read this field
     * fresh rather than hold an old reference.
     */
    public SQLiteDatabase database;
    public String databaseName;
    public Context context;

    /**
     * Keeps the application context rather than the one given. getVersion and onUpgrade or
     * onCreate run here, before any subclass constructor body has run.
     */
    public Database(Context context, String databaseName) {
        synchronized (this) {
            this.context = context.getApplicationContext();
            this.databaseName = databaseName;

            File dbFile = this.context.getDatabasePath(databaseName);

            if (dbFile.exists()) {
                this.database = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, 0);

                int dbVersion = getVersion();

                // Upgrades only when needUpgrade reports the stored version as older than
                // getVersion. The stored version then becomes the smaller of getVersion and what
                // onUpgrade returned. So an onUpgrade that returns a lower number leaves the file
                // marked older, and it is upgraded again on the next open.
                if (database.needUpgrade(dbVersion)) {
                    int newVersion = onUpgrade(database.getVersion(), dbVersion);
                    database.setVersion(Math.min(dbVersion, newVersion));
                }
            } else {
                createNewDatabase(this.databaseName);
            }
        }
    }

    public final void createNewDatabase(String databaseName) {
        String absolutePath = this.context.getDatabasePath(databaseName).getAbsolutePath();
        database = SQLiteDatabase.openOrCreateDatabase(absolutePath, null);

        // The version is stamped before onCreate runs. If onCreate throws an SQLiteException, the
        // file is deleted and the exception rethrown, so no half-built file stays marked as
        // current.
        database.setVersion(getVersion());

        try {
            onCreate();
        } catch (SQLiteException e) {
            dropDatabase();
            throw e;
        }
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    @SuppressLint("NewApi")
    public void beginTransactionImmediateMode() {
        database.beginTransactionNonExclusive();
    }

    /**
     * Builds a fresh schema in a database that has no file, without stamping a version. On
     * SQLiteException it calls dropDatabase and rethrows.
     */
    public synchronized void createInMemoryDatabase() {
        database = SQLiteDatabase.create(null);

        try {
            onCreate();
        } catch (SQLiteException e) {
            dropDatabase();
            throw e;
        }
    }

    public boolean doesColumnExist(String tableName) {
        boolean isValidTable = false;

        // query no rows, only the column layout
        Cursor cursor = database.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0", null );

        // getColumnIndex() will return the index of the column or -1 if it does not exist
        try {
            isValidTable = cursor.getColumnIndex(tableName) != -1;
        } finally {
            cursor.close();
        }

        return isValidTable;
    }

    /**
     * Returns false, and creates nothing, when the file could not be deleted.
     */
    public synchronized boolean dropAndCreateDatabase() {
        if (dropDatabase()) {
            createNewDatabase(databaseName);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Closes the connection if it is open and deletes the file at its path. The field keeps the
     * closed database, so it has to be replaced before any further use.
     */
    public synchronized boolean dropDatabase() {
        boolean deleted = false;

        if (database.isOpen()) {
            database.close();
        }

        File db = new File(database.getPath());

        deleted = db.delete();

        return deleted;
    }

    /**
     * Errors from ending the transaction are printed and not rethrown, so callers get no signal
     * from this call.
     */
    public void endTransaction() {
        try {
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public abstract int getVersion();

    public synchronized long insert(String tableName, ContentValues values) {
        return database.insert(tableName, null, values);
    }

    public synchronized long insertWithOnConflict(String tableName,
                                                  ContentValues values, int conflictAlgorithm) {
        return database.insertWithOnConflict(tableName, null, values,
                conflictAlgorithm);
    }

    public abstract void onCreate();

    public abstract int onUpgrade(int oldVersion, int newVersion);

    public Cursor query(String table, String[] projection, String selection,
                        String[] selectionArgs, String groupBy, String having, String sortOrder) {
        return query(table, projection, selection, selectionArgs, groupBy, having, sortOrder, null);
    }

    public Cursor query(String table, String[] projection, String selection,
                        String[] selectionArgs, String groupBy, String having,
                        String sortOrder, String limit) {
        return database.query(table, projection, selection, selectionArgs,
                groupBy, having, sortOrder, limit);
    }

    public Cursor rawQuery(String sql) {
        return database.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public synchronized int delete(String tableName, String whereClause, String[] whereArgs) {
        return database.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Passes no arguments, so whereClause must hold its values inline, with no ? placeholders.
     */
    public synchronized int update(String tableName, ContentValues values, String whereClause) {
        return database.update(tableName, values, whereClause, null);
    }

    public synchronized int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(tableName, values, whereClause, whereArgs);
    }

    public synchronized int delete(String tableName, String whereClause) {
        return database.delete(tableName, whereClause, null);
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * Only yields when inside a transaction; outside one, this does nothing.
     */
    public void yieldIfContendedSafely() {
        if (database.inTransaction()) {
            database.yieldIfContendedSafely();
        }
    }

}
