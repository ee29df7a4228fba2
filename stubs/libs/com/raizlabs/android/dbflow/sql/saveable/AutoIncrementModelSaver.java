// Stand-in for DBFlow (not served by any registry): inserts without the key column and writes SQLite's new row id back into the model.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class AutoIncrementModelSaver<T> extends ModelSaver<T> {

    @Override
    public long insert(T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(getModelAdapter().getInsertStatementQuery());
        try {
            getModelAdapter().bindToInsertStatement(statement, model, 0);
            long id = statement.executeInsert();
            if (id > -1) {
                getModelAdapter().updateAutoIncrement(model, id);
            }
            return id;
        } finally {
            statement.close();
        }
    }
}
