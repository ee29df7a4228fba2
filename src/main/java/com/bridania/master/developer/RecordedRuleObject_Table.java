/*
 * Maps RecordedRuleObject instances to and from the SQLite table `RecordedRuleObject` as a DBFlow
 * ModelAdapter. It declares one typed property per column and supplies the SQL for create, insert,
 * update, delete and the full-row insert. Its bind methods write model fields into statements or
 * ContentValues in the same column order those queries use. Plain inserts leave out `id` so SQLite
 * assigns it, and the auto-increment saver pairs with updateAutoIncrement to put the new key on
 * the model. The enum type column is stored as the constant's name and read back with valueOf in
 * loadFromCursor.
 */
package com.bridania.master.developer;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.WrapperProperty;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class RecordedRuleObject_Table extends ModelAdapter<RecordedRuleObject> {

    public final static Property<Long> id = new Property<Long>(RecordedRuleObject.class, "id");

    public final static Property<Long> ruleId = new Property<Long>(RecordedRuleObject.class, "ruleId");

    public final static Property<String> name = new Property<String>(RecordedRuleObject.class, "name");

    /**
     * The column is stored as String while the model holds the Type enum, so the property wraps
     * both types.
     */
    public final static WrapperProperty<String, RecordedRuleObject.Type> type = new WrapperProperty<String, RecordedRuleObject.Type>(RecordedRuleObject.class, "type");

    public final static Property<Long> timestamp = new Property<Long>(RecordedRuleObject.class, "timestamp");

    /**
     * Same order as the columns in getCompiledStatementQuery: id, ruleId, name, type, timestamp.
     */
    public final static IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{
            id, ruleId, name, type, timestamp};

    public RecordedRuleObject_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final ModelSaver<RecordedRuleObject> createSingleModelSaver() {
        return new AutoIncrementModelSaver<>();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final Class<RecordedRuleObject> getModelClass() {
        return RecordedRuleObject.class;
    }

    @Override
    public final Property getProperty(String columnName) {
        // Quoting first means both "id" and "`id`" reach the same case; any name outside the five
        // columns falls to the default and throws.
        final String columnQuoted = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnQuoted) {
            case "`id`": {
                return id;
            }
            case "`ruleId`": {
                return ruleId;
            }
            case "`name`": {
                return name;
            }
            case "`type`": {
                return type;
            }
            case "`timestamp`": {
                return timestamp;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues, RecordedRuleObject model) {
        // id goes in first, then the four insert columns, so the ContentValues end up holding all
        // five columns.
        contentValues.put("`id`", model.getId());
        bindToInsertValues(contentValues, model);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, RecordedRuleObject model) {
        // The delete query has a single placeholder, the id in its WHERE clause.
        statement.bindLong(1, model.getId());
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, RecordedRuleObject model, int start) {
        // start shifts every index: with start 0 these bind 1 to 4 for getInsertStatementQuery.
        // bindToStatement passes 1, so they become 2 to 5 after id at 1, matching the five
        // placeholders of getCompiledStatementQuery.
        statement.bindLong(start + 1, model.getRuleId());
        statement.bindStringOrNull(start + 2, model.getName());
        // A null type binds SQL NULL instead of calling name() on null.
        statement.bindStringOrNull(start + 3, model.getType() != null ? model.getType().name() : null);
        statement.bindLong(start + 4, model.getTimestamp());
    }

    @Override
    public final void bindToInsertValues(ContentValues values, RecordedRuleObject model) {
        values.put("`ruleId`", model.getRuleId());
        values.put("`name`", model.getName());
        values.put("`type`", model.getType() != null ? model.getType().name() : null);
        values.put("`timestamp`", model.getTimestamp());
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, RecordedRuleObject model) {
        statement.bindLong(1, model.getId());
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, RecordedRuleObject model) {
        // The update query has six placeholders: five SET values, then the id again for the WHERE
        // clause. That is why the id is bound both at 1 and at 6.
        statement.bindLong(1, model.getId());
        statement.bindLong(2, model.getRuleId());
        statement.bindStringOrNull(3, model.getName());
        statement.bindStringOrNull(4, model.getType() != null ? model.getType().name() : null);
        statement.bindLong(5, model.getTimestamp());
        statement.bindLong(6, model.getId());
    }

    @Override
    public final boolean exists(RecordedRuleObject model, DatabaseWrapper wrapper) {
        // An id of 0 or less counts as never saved, and the && stops the count query from running
        // at all in that case.
        return model.getId() > 0 && SQLite.selectCountOf()
                .from(RecordedRuleObject.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final Number getAutoIncrementingId(RecordedRuleObject model) {
        return model.getId();
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(RecordedRuleObject model) {
        OperatorGroup clause = OperatorGroup.clause();
        // The primary key is id alone, so the clause is a single equality.
        clause.and(id.eq(model.getId()));
        return clause;
    }

    @Override
    public final String getInsertStatementQuery() {
        // `id` is absent so SQLite picks the key; compare getCompiledStatementQuery, which writes
        // it explicitly.
        return "INSERT INTO `RecordedRuleObject`(`ruleId`,`name`,`type`,`timestamp`) VALUES (?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `RecordedRuleObject` SET `id`=?,`ruleId`=?,`name`=?,`type`=?,`timestamp`=? WHERE `id`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `RecordedRuleObject` WHERE `id`=?";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `RecordedRuleObject`(`id`,`ruleId`,`name`,`type`,`timestamp`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // AUTOINCREMENT on the integer primary key gives each inserted row a new id.
        return "CREATE TABLE IF NOT EXISTS `RecordedRuleObject`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `ruleId` INTEGER, `name` TEXT, `type` TEXT, `timestamp` INTEGER)";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, RecordedRuleObject model) {
        // getLongOrDefault and getStringOrDefault return the cursor's default value when the
        // column is missing or null, instead of throwing.
        model.setId(cursor.getLongOrDefault("id"));
        model.setRuleId(cursor.getLongOrDefault("ruleId"));
        model.setName(cursor.getStringOrDefault("name"));
        // type is read by hand. A missing column or a NULL value gives null. A stored name that
        // matches no Type constant makes valueOf throw IllegalArgumentException, which is caught
        // and also gives null.
        int index_type = cursor.getColumnIndex("type");
        if (index_type != -1 && !cursor.isNull(index_type)) {
            try {
                model.setType(RecordedRuleObject.Type.valueOf(cursor.getString(index_type)));
            } catch (IllegalArgumentException ignored) {
                model.setType(null);
            }
        } else {
            model.setType(null);
        }
        model.setTimestamp(cursor.getLongOrDefault("timestamp"));
    }

    @Override
    public final RecordedRuleObject newInstance() {
        return new RecordedRuleObject();
    }

    @Override
    public final void updateAutoIncrement(RecordedRuleObject model, Number id) {
        // The new key arrives as a Number and is narrowed with longValue before being stored.
        model.setId(id.longValue());
    }

    @Override
    public final String getTableName() {
        return "`RecordedRuleObject`";
    }
}
