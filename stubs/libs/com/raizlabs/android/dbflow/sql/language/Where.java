// Stand-in for DBFlow (not served by any registry): WHERE / ORDER BY, run on the table's SQLite database
// with every value bound as an argument.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {

    private final From<T> from;
    private final OperatorGroup conditions = OperatorGroup.clause();
    private final List<String> orderings = new ArrayList<>();

    Where(From<T> from) {
        this.from = from;
    }

    public Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderings.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    private String build(ModelAdapter<T> adapter, List<String> args) {
        StringBuilder query = new StringBuilder(from.verb).append(" FROM ").append(adapter.getTableName());
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditionToQuery(query, args);
        }
        if (!orderings.isEmpty()) {
            query.append(" ORDER BY ").append(String.join(",", orderings));
        }
        return query.toString();
    }

    private FlowCursor query(DatabaseWrapper wrapper) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        List<String> args = new ArrayList<>();
        String query = build(adapter, args);
        DatabaseWrapper db = wrapper != null ? wrapper : adapter.getDatabaseDefinition().getWritableDatabase();
        return db.rawQuery(query, args.toArray(new String[0]));
    }

    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        List<T> models = new ArrayList<>();
        FlowCursor cursor = query(null);
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public T querySingle() {
        // This reads every matching row and keeps the first, whereas DBFlow limits the query to
        // one row.
        List<T> models = queryList();
        return models.isEmpty() ? null : models.get(0);
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        FlowCursor cursor = query(wrapper);
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            return !from.verb.contains("COUNT") || cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void execute() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        List<String> args = new ArrayList<>();
        String query = build(adapter, args);
        adapter.getDatabaseDefinition().getWritableDatabase().execSQL(query, args.toArray(new String[0]));
    }
}
