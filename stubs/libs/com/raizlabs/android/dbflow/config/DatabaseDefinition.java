// Stand-in for DBFlow (not served by any registry): one database class (@Database), opened as an
// SQLite file in the app's database folder; tables are created from their adapters' creation queries.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class DatabaseDefinition {

    private final Context context;
    private final String name;
    private final int version;
    private DatabaseWrapper wrapper;

    DatabaseDefinition(Context context, Class<?> databaseClass) {
        Database annotation = databaseClass.getAnnotation(Database.class);
        if (annotation == null) {
            throw new IllegalArgumentException(databaseClass + " has no @Database annotation");
        }
        this.context = context;
        this.name = annotation.name();
        this.version = annotation.version();
    }

    public String getDatabaseName() {
        return name;
    }

    public int getDatabaseVersion() {
        return version;
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (wrapper == null) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                    context.getDatabasePath(name + ".db").getAbsolutePath(), null);
            // Only the new version is stamped here; DBFlow would run migrations, but here old
            // tables stay as they were.
            if (db.getVersion() != version) {
                db.setVersion(version);
            }
            wrapper = new DatabaseWrapper(db);
        }
        return wrapper;
    }
}
