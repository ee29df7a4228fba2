// Stand-in for DBFlow (not served by any registry): one comparison of a column with a value, bound as an argument.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator<T> implements SQLOperator {

    private final String column;
    private final String operation;
    private final Object value;

    public Operator(String column, String operation, Object value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        if (value == null) {
            query.append(column).append("=".equals(operation) ? " IS NULL" : " IS NOT NULL");
            return;
        }
        query.append(column).append(' ').append(operation).append(" ?");
        args.add(toArgument(value));
    }

    static String toArgument(Object value) {
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }
}
