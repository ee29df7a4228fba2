// Stand-in for DBFlow (not served by any registry): SELECT * or SELECT COUNT(*).
package com.raizlabs.android.dbflow.sql.language;

public class Select {

    final boolean count;

    public Select() {
        this(false);
    }

    Select(boolean count) {
        this.count = count;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(table, count ? "SELECT COUNT(*)" : "SELECT *");
    }
}
