/*
 * Declares the DBFlow database that holds recorded rule rows, named by NAME at schema VERSION.
 */
package com.bridania.master.developer;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(version=PresenceLogsDatabase.VERSION, name=PresenceLogsDatabase.NAME)
public class PresenceLogsDatabase {

    public static final String NAME = "PresenceLogs";

    public static final int VERSION = 1;

}
