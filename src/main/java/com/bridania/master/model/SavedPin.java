/*
 * Represents a pin saved on a map, with a name, category and coordinates, stored in the SavedPin
 * table and exposed to search through Searchable. save turns the fields into content values and
 * hands them to ModelCore.persistData keyed by SavedPinId. delete removes the row by that id, and
 * the nested loader rebuilds full pins from rows. getAllSavedPinsForMap instead builds partial
 * pins holding only id, name and category.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SavedPin extends Model implements Searchable {

    /**
     * These names serve as the column names for the schema, the queries, the content values and
     * the loader alike.
     */
    public static final String KEY_SAVED_PIN_ID = "SavedPinId";
    public static final String KEY_MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_NAME = "Name";
    public static final String KEY_MAP_ID = "MapId";
    public static final String KEY_LATITUDE = "Latitude";
    public static final String KEY_LONGITUDE = "Longitude";
    public static final String KEY_TABLE_NAME = "SavedPin";

    public static final ModelLoader LOADER = new SavedPinLoader();

    private long mId;
    private String mName;
    private long mMapId;
    private long mMapPinCategoryId;
    private double mLatitude;
    private double mLongitude;

    /**
     * idString is pasted into an IN list, e.g. "12,15" selects pins 12 and 15 of the given map.
     * The returned pins carry only id, name and category; their map id and coordinates stay 0.
     */
    public static List<Searchable> getAllSavedPinsForMap(long mapId, Database db, String idString) {
        List<Searchable> toReturn = new ArrayList<Searchable>();

        String query = "SELECT " + KEY_SAVED_PIN_ID + ", " + KEY_NAME + ", " + KEY_MAP_PIN_CATEGORY_ID +
                " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_MAP_ID + " = " + mapId +
                " AND " + KEY_SAVED_PIN_ID + " IN (" + idString + ")";
        Cursor c = db.rawQuery(query);

        try {
            // A fresh cursor starts before the first row, so moveToNext visits every row; the
            // indexes 0 to 2 follow the SELECT column order.
            while (c.moveToNext()) {
                long id = c.getLong(0);
                String name = c.getString(1);
                long mapPinCategoryId = c.getLong(2);
                SavedPin pin = new SavedPin();
                pin.setId(id);
                pin.setName(name);
                pin.setMapPinCategoryId(mapPinCategoryId);
                toReturn.add(pin);
            }
        } finally {
            c.close();
        }

        return toReturn;
    }

    public void delete(Database db) {
        // Removes the row by this pin's id; the object's fields are left as they were.
        String query = "DELETE FROM " + KEY_TABLE_NAME + " WHERE " + KEY_SAVED_PIN_ID + " = " + mId;
        db.rawQuery(query);
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        // The id is included as the key column that save names to persistData.
        cv.put(KEY_SAVED_PIN_ID, mId);
        cv.put(KEY_NAME, mName);
        cv.put(KEY_MAP_ID, mMapId);
        cv.put(KEY_MAP_PIN_CATEGORY_ID, mMapPinCategoryId);
        cv.put(KEY_LATITUDE, mLatitude);
        cv.put(KEY_LONGITUDE, mLongitude);

        return cv;
    }

    @Override
    public long getId() {
        return mId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public long getMapId() {
        return mMapId;
    }

    @Override
    public long getMapPinCategoryId() {
        return mMapPinCategoryId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SAVED_PIN;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * Saved pins have no description or list image, so Searchable callers get null for both.
     */
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getListViewImageUrl() {
        return null;
    }

    public void save(Database db) {
        // Writes into the given database, keyed by SavedPinId; delete and getAllSavedPinsForMap
        // also take the database from the caller.
        ModelCore.getCore().persistData(db, SavedPin.KEY_TABLE_NAME, SavedPin.KEY_SAVED_PIN_ID, getContentValues());
    }

    public void setId(long id) {
        mId = id;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setMapId(long mapId) {
        mMapId = mapId;
    }

    public void setMapPinCategoryId(long categoryId) {
        mMapPinCategoryId = categoryId;
    }

    public void setName(String name) {
        mName = name;
    }

    public static class SavedPinLoader extends ModelLoader {

        /**
         * Private constructor, so LOADER is the only instance other code can reach.
         */
        private SavedPinLoader() {}

        @Override
        public Model loadModel(Cursor c) {
            SavedPin pin = new SavedPin();

            pin.setId(readLong(c, KEY_SAVED_PIN_ID));
            pin.setName(readString(c, KEY_NAME));
            pin.setMapId(readLong(c, KEY_MAP_ID));
            pin.setMapPinCategoryId(readLong(c, KEY_MAP_PIN_CATEGORY_ID));
            pin.setLatitude(readDouble(c, KEY_LATITUDE));
            pin.setLongitude(readDouble(c, KEY_LONGITUDE));

            return pin;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getSqlCreateString() {
            StringBuilder builder = new StringBuilder();

            builder.append("CREATE TABLE IF NOT EXISTS ").append(KEY_TABLE_NAME).append("(");
            builder.append(KEY_SAVED_PIN_ID).append(" INTEGER PRIMARY KEY,");
            builder.append(KEY_NAME).append(" TEXT,");
            builder.append(KEY_MAP_ID).append(" INTEGER,");
            builder.append(KEY_MAP_PIN_CATEGORY_ID).append(" INTEGER,");
            // Coordinates are REAL columns, read back with readDouble.
            builder.append(KEY_LATITUDE).append(" REAL,");
            builder.append(KEY_LONGITUDE).append(" REAL)");

            return builder.toString();
        }

        @Override
        public String getIdColumnName() {
            return KEY_SAVED_PIN_ID;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SAVED_PIN;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The subpackage name is the table name, SavedPin.
            return Arrays.asList(KEY_TABLE_NAME);
        }
    }

}
