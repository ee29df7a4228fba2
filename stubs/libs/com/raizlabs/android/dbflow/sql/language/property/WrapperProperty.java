// Stand-in for DBFlow (not served by any registry): a column whose model type V is stored as T (an enum
// stored by name); conditions bind the stored form.
package com.raizlabs.android.dbflow.sql.language.property;

public class WrapperProperty<T, V> extends Property<V> {

    public WrapperProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
