// Stand-in for sqlite.org's Android bindings (org.sqlite.database, not served by any registry): the
// SQLite error, raised by this package's SQLiteDatabase for the platform's SQLite errors.
package org.sqlite.database.sqlite;

import android.database.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String error) {
        super(error);
    }

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
