// Stand-in for DBFlow (not served by any registry): a typed column that builds conditions on itself.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {

    private final Class<?> table;
    private final String name;

    public Property(Class<?> table, String columnName) {
        this.table = table;
        this.name = columnName;
    }

    public Class<?> getTable() {
        return table;
    }

    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(name);
    }

    public Operator<T> is(T value) {
        return new Operator<>(getQuery(), "=", value);
    }

    public Operator<T> eq(T value) {
        return is(value);
    }

    public Operator<T> greaterThan(T value) {
        return new Operator<>(getQuery(), ">", value);
    }

    public Operator<T> lessThan(T value) {
        return new Operator<>(getQuery(), "<", value);
    }

    public Operator<T> like(String value) {
        return new Operator<>(getQuery(), "LIKE", value);
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
