// Stand-in for sqlite.org's Android bindings (org.sqlite.database, not served by any registry): builds
// SELECTs, handing on to android.database.sqlite.SQLiteQueryBuilder.
package org.sqlite.database.sqlite;

import android.database.Cursor;

public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        builder.setTables(inTables);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return query(db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, null);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder, String limit) {
        try {
            return builder.query(db.db, projectionIn, selection, selectionArgs, groupBy, having, sortOrder, limit);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteDatabase.wrap(e);
        }
    }
}
