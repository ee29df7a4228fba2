// Stand-in for DBFlow (not served by any registry): DELETE statements.
package com.raizlabs.android.dbflow.sql.language;

public class Delete {

    public static <T> void table(Class<T> table) {
        new Delete().from(table).execute();
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(table, "DELETE");
    }
}
