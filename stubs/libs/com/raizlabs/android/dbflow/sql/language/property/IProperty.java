// Stand-in for DBFlow (not served by any registry): a column as it appears in a query.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
    String getQuery();
}
