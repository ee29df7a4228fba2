// Stand-in for DBFlow (not served by any registry): a condition that writes itself into a WHERE clause with bound arguments.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    void appendConditionToQuery(StringBuilder query, List<String> args);
}
