/*
 * MapPinSubTypes holds one row of the MapPinSubType table, which links a map pin id to a subtype
 * id and carries a removed flag. Its nested loader gives the table name and schema, reads a cursor
 * row into an instance, and registers JSON parsers whose field names match the column names. The
 * constructor is private, so instances come only from the loader.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class MapPinSubTypes extends Model {

    private long mMapPinSubTypeId;
    private long mMapPinId;
    private long mSubTypeId;
    private boolean mIsRemoved;

    /**
     * Typed as the base ModelLoader, so callers reach only its inherited methods through this
     * field.
     */
    public static final ModelLoader LOADER = new MapPinSubTypesLoader();


    private MapPinSubTypes() {}

    @Override
    public long getId() {
        return mMapPinSubTypeId;
    }

    public long getMapPinId() {
        return mMapPinId;
    }

    public long getSubTypeId() {
        return mSubTypeId;
    }

    public boolean getIsRemoved() {
        return mIsRemoved;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_SUB_TYPE;
    }

    public static class MapPinSubTypesLoader extends ModelLoader {

        private static final String TABLE_NAME = "MapPinSubType";
        private static final String KEY_ID = "MapPinSubTypeId",
                KEY_MAP_PIN_ID = "MapPinId",
                KEY_SUB_TYPE_ID = "SubTypeId",
                KEY_IS_REMOVED = "IsRemoved";

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getSqlCreateString() {
            // In SQLite a BOOLEAN column has numeric affinity, so IsRemoved holds values that
            // readBoolean reads back as a flag.
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    KEY_MAP_PIN_ID + " INTEGER," +
                    KEY_SUB_TYPE_ID + " INTEGER," +
                    KEY_IS_REMOVED + " BOOLEAN" +
                    ")";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("MapPinSubTypes");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_SUB_TYPE;
        }

        @Override
        public Model loadModel(Cursor c) {


            MapPinSubTypes mapPinSubType = new MapPinSubTypes();

            // Every column in the create statement is read here, and the four columns match the
            // parser keys in the constructor.
            mapPinSubType.mMapPinSubTypeId = readLong(c, KEY_ID);
            mapPinSubType.mMapPinId = readLong(c, KEY_MAP_PIN_ID);
            mapPinSubType.mSubTypeId = readLong(c, KEY_SUB_TYPE_ID);
            mapPinSubType.mIsRemoved = readBoolean(c, KEY_IS_REMOVED);

            return mapPinSubType;
        }

        private MapPinSubTypesLoader() {
            // Each column key is paired with a JSON field of the same name.
            putParserHelper(KEY_ID, new JsonLongParser("MapPinSubTypeId"));
            putParserHelper(KEY_MAP_PIN_ID, new JsonLongParser("MapPinId"));
            putParserHelper(KEY_SUB_TYPE_ID, new JsonLongParser("SubTypeId"));
            putParserHelper(KEY_IS_REMOVED, new JsonBooleanParser("IsRemoved"));
        }
    }
}
