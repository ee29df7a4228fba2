// Stand-in for DBFlow (not served by any registry): finds each model's generated <Model>_Table
// adapter and the database named by its @Table, and creates the table on first use.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

public final class FlowManager {

    private static FlowConfig config;
    private static final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();
    private static final Map<Class<?>, ModelAdapter<?>> adapters = new HashMap<>();

    private FlowManager() {
    }

    /**
     * openDatabasesOnInit is ignored, so databases open on first use, where DBFlow opens them at
     * init.
     */
    public static synchronized void init(FlowConfig flowConfig) {
        config = flowConfig;
        databases.clear();
        adapters.clear();
    }

    public static synchronized Context getContext() {
        if (config == null) {
            throw new IllegalStateException("FlowManager.init was not called");
        }
        return config.context;
    }

    public static synchronized DatabaseDefinition getDatabaseForTable(Class<?> table) {
        Table annotation = table.getAnnotation(Table.class);
        if (annotation == null) {
            throw new IllegalArgumentException(table + " has no @Table annotation");
        }
        DatabaseDefinition definition = databases.get(annotation.database());
        if (definition == null) {
            definition = new DatabaseDefinition(getContext(), annotation.database());
            databases.put(annotation.database(), definition);
        }
        return definition;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) adapters.get(table);
        if (adapter == null) {
            DatabaseDefinition definition = getDatabaseForTable(table);
            try {
                Class<?> adapterClass = Class.forName(table.getName() + "_Table", true, table.getClassLoader());
                adapter = (ModelAdapter<T>) adapterClass.getConstructor(DatabaseDefinition.class).newInstance(definition);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No generated adapter for " + table, e);
            }
            definition.getWritableDatabase().execSQL(adapter.getCreationQuery());
            adapters.put(table, adapter);
        }
        return adapter;
    }
}
