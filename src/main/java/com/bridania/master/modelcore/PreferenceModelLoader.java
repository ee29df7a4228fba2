/*
 * Base for loaders whose models have no table: each of the six table-related ModelLoader methods
 * throws UnsupportedOperationException. Only the inherited JSON parsers, parseModel and cursor
 * helpers stay usable. Concrete subclasses still have to supply getSupportedSubpackages.
 */
package com.bridania.master.modelcore;

import android.database.Cursor;

import java.util.HashMap;

/**
 * Any code that asks such a loader for a table name, schema or cursor-based model gets an
 * UnsupportedOperationException.
 */
public abstract class PreferenceModelLoader extends ModelLoader {

    @Override
    public String getTableName() {
        throw new UnsupportedOperationException
                ("Preference model loaders do not support table operations.");
    }

    @Override
    public String getSqlCreateString() {
        throw new UnsupportedOperationException
                ("Preference model loaders do not support table operations.");
    }

    @Override
    public HashMap<String, HashMap<String, String>> getTableHashMap() {
        throw new UnsupportedOperationException
                ("Preference model loaders do not support table operations.");
    }

    @Override
    public Model.ModelType getModelType() {
        throw new UnsupportedOperationException
                ("Preference model loaders do not support table operations.");
    }

    @Override
    public String getIdColumnName() {
        throw new UnsupportedOperationException
                ("Preference model loaders do not support table operations.");
    }

    @Override
    public Model loadModel(Cursor cursor) {
        throw new UnsupportedOperationException
                ("Preference model loaders do not support table operations.");
    }
}
