/*
 * Describes one map pin type row and the loader that moves it between JSON, the MapPinTypes SQLite
 * table and Java objects. The loader's parser helpers map incoming JSON fields to columns,
 * getSqlCreateString defines the table, and loadModel turns a cursor row back into an instance
 * whose fields are then read through getters. MasterModelLoader registers the shared LOADER, so
 * lookups by model type MAP_PIN_TYPE or by subpackage "MapPinTypes" land here. getContentValues
 * goes the other way, for a small subset of the fields.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class MapPinTypes extends Model {

    /**
     * The loader constructor is private, so this is the only loader instance. MasterModelLoader
     * picks it up through this field when it builds its type and subpackage maps.
     */
    public static final ModelLoader LOADER = new MapPinTypeLoader();


    /**
     * Column names shared by the JSON parsers, the cursor reads and getContentValues. Each one
     * equals a column name in the CREATE TABLE string below.
     */
    public static final String KEY_MAP_PIN_TYPE_ID = "MapPinTypeId";
    public static final String KEY_MAP_PIN_TYPE_NAME = "MapPinTypeName";
    public static final String KEY_MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_MAP_PIN_TYPE_DISPLAY_NAME = "MapPinTypeDisplayName";
    public static final String KEY_MARKER_IMAGE_COLOR = "MarkerImageColor";
    public static final String KEY_MARKER_IMAGE_URL = "MarkerImageUrl";
    public static final String KEY_SYMBOL_IMAGE_COLOR = "SymbolImageColor";
    public static final String KEY_SYMBOL_IMAGE_PLACEMENT_X = "SymbolImagePlacementX";
    public static final String KEY_SYMBOL_IMAGE_PLACEMENT_Y = "SymbolImagePlacementY";
    public static final String KEY_SYMBOL_IMAGE_URL = "SymbolImageUrl";
    public static final String KEY_START_SORT_TYPE_ID = "StartSortTypeId";
    public static final String KEY_SORT_ORDER = "SortOrder";

    /**
     * Parses MapPinTypes objects from JSON and loads them from the database
     */
    public static class MapPinTypeLoader extends ModelLoader {

        /**
         * Registers one parser per JSON field: the first argument is the JSON key and the second
         * is the column the value is stored under, here always the same name. IsRemoved and
         * MapPinTypeImage have columns but no entry here, so this loader does not take them from
         * JSON. The boolean fields use literal names because they have no KEY constant.
         */
        private MapPinTypeLoader() {
            putParserHelper(KEY_MAP_PIN_TYPE_ID, new JsonLongParser(KEY_MAP_PIN_TYPE_ID));
            putParserHelper(KEY_MAP_PIN_TYPE_NAME, new JsonStringParser(KEY_MAP_PIN_TYPE_NAME));
            putParserHelper(KEY_MAP_PIN_TYPE_DISPLAY_NAME, new JsonStringParser(KEY_MAP_PIN_TYPE_DISPLAY_NAME));
            putParserHelper("IsGeneric", new JsonBooleanParser("IsGeneric"));
            putParserHelper("IsReviewable", new JsonBooleanParser("IsReviewable"));
            putParserHelper(KEY_MAP_PIN_CATEGORY_ID, new JsonLongParser(KEY_MAP_PIN_CATEGORY_ID));
            putParserHelper("IsAlwaysVisible", new JsonBooleanParser("IsAlwaysVisible"));
            putParserHelper(KEY_MARKER_IMAGE_COLOR, new JsonStringParser(KEY_MARKER_IMAGE_COLOR));
            putParserHelper(KEY_MARKER_IMAGE_URL, new JsonStringParser(KEY_MARKER_IMAGE_URL));
            putParserHelper(KEY_SYMBOL_IMAGE_COLOR, new JsonStringParser(KEY_SYMBOL_IMAGE_COLOR));
            // The placement offsets are parsed as longs, matching the INTEGER columns and the long
            // fields they are read back into.
            putParserHelper(KEY_SYMBOL_IMAGE_PLACEMENT_X, new JsonLongParser(KEY_SYMBOL_IMAGE_PLACEMENT_X));
            putParserHelper(KEY_SYMBOL_IMAGE_PLACEMENT_Y, new JsonLongParser(KEY_SYMBOL_IMAGE_PLACEMENT_Y));
            putParserHelper(KEY_SYMBOL_IMAGE_URL, new JsonStringParser(KEY_SYMBOL_IMAGE_URL));
            // StartSortTypeId and SortOrder are parsed as longs, but loadModel reads them with
            // readInt into int fields.
            putParserHelper(KEY_START_SORT_TYPE_ID, new JsonLongParser(KEY_START_SORT_TYPE_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
        }

        @Override
        public Model loadModel(Cursor c) {

            MapPinTypes mapPinTypes = new MapPinTypes();

            mapPinTypes.mId = readLong(c, KEY_MAP_PIN_TYPE_ID);
            mapPinTypes.mName = readString(c, KEY_MAP_PIN_TYPE_NAME);
            mapPinTypes.mDisplayName = readString(c, KEY_MAP_PIN_TYPE_DISPLAY_NAME);
            mapPinTypes.mIsGeneric = readBoolean(c, "IsGeneric");
            mapPinTypes.mIsRemoved = readBoolean(c, "IsRemoved");
            mapPinTypes.mIsReviewable = readBoolean(c, "IsReviewable");
            mapPinTypes.mPinCategoryId = readLong(c, KEY_MAP_PIN_CATEGORY_ID);
            mapPinTypes.mIsAlwaysVisible = readBoolean(c, "IsAlwaysVisible");
            mapPinTypes.mMarkerImageColor = readString(c, KEY_MARKER_IMAGE_COLOR);
            mapPinTypes.mMarkerImageUrl = readString(c, KEY_MARKER_IMAGE_URL);
            mapPinTypes.mSymbolImageColor = readString(c, KEY_SYMBOL_IMAGE_COLOR);
            mapPinTypes.mSymbolImagePlacementX = readLong(c, KEY_SYMBOL_IMAGE_PLACEMENT_X);
            mapPinTypes.mSymbolImagePlacementY = readLong(c, KEY_SYMBOL_IMAGE_PLACEMENT_Y);
            mapPinTypes.mSymbolImageUrl = readString(c, KEY_SYMBOL_IMAGE_URL);
            mapPinTypes.mStartSortTypeId = readInt(c, KEY_START_SORT_TYPE_ID);
            mapPinTypes.mSortOrder = readInt(c, KEY_SORT_ORDER);

            return mapPinTypes;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_TYPE;
        }

        @Override
        public String getTableName() {
            return "MapPinTypes";
        }

        @Override
        public String getIdColumnName() {
            return KEY_MAP_PIN_TYPE_ID;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("MapPinTypes");
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS MapPinTypes(MapPinTypeId INTEGER PRIMARY KEY,MapPinTypeName TEXT,MapPinTypeDisplayName TEXT,IsGeneric BOOLEAN,IsRemoved BOOLEAN,IsReviewable BOOLEAN,MapPinCategoryId INTEGER,IsAlwaysVisible BOOLEAN,MapPinTypeImage TEXT,MarkerImageColor TEXT,MarkerImageUrl TEXT,SymbolImageColor TEXT,SymbolImagePlacementX INTEGER,SymbolImagePlacementY INTEGER,SymbolImageUrl TEXT,StartSortTypeId INTEGER,SortOrder INTEGER)";
        }
    }

    /**
     * Row id from MapPinTypeId. getId returns it, and id lookups use it as the key.
     */
    private long mId;
    private String mName;
    private String mDisplayName;
    private boolean mIsGeneric;
    private boolean mIsRemoved;
    private boolean mIsReviewable;
    private long mPinCategoryId;
    private boolean mIsAlwaysVisible;
    private String mMapPinTypeImage;
    private String mMarkerImageColor;
    private String mMarkerImageUrl;
    private String mSymbolImageColor;
    private long mSymbolImagePlacementX;
    private long mSymbolImagePlacementY;
    private String mSymbolImageUrl;
    private int mStartSortTypeId;
    private int mSortOrder;

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_TYPE;
    }

    @Override
    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public boolean isGeneric() {
        return mIsGeneric;
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    public boolean isReviewable() {
        return mIsReviewable;
    }

    public long getMapPinCategoryId() {
        return mPinCategoryId;
    }

    public boolean isAlwaysVisible() {
        return mIsAlwaysVisible;
    }

    public String getMapPinTypeImage() {
        return mMapPinTypeImage;
    }

    public String getMarkerImageColor() {
        return mMarkerImageColor;
    }

    public String getMarkerImageUrl() {
        return mMarkerImageUrl;
    }

    public String getSymbolImageColor() {
        return mSymbolImageColor;
    }

    public long getSymbolPlacementX() {
        return mSymbolImagePlacementX;
    }

    public long getSymbolPlacementY() {
        return mSymbolImagePlacementY;
    }

    public String getSymbolImageUrl() {
        return mSymbolImageUrl;
    }

    public int getStartSortTypeId() {
        return mStartSortTypeId;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    /**
     * The setters change only this object; none of them writes to the database.
     */
    public void setId(long id) {
        mId = id;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public void setMapPinCategoryId(long mapPinCategoryId) {
        mPinCategoryId = mapPinCategoryId;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public void setStartSortTypeId(int startSortTypeId) {
        mStartSortTypeId = startSortTypeId;
    }

    /**
     * Builds values keyed by column name that hold only the id, name, display name and sort order.
     * The flags, category, image and placement fields are left out, so writing these values
     * touches only those four columns.
     */
    public ContentValues getContentValues() {

        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_MAP_PIN_TYPE_ID, mId);
        contentValues.put(KEY_MAP_PIN_TYPE_NAME, mName);
        contentValues.put(KEY_MAP_PIN_TYPE_DISPLAY_NAME, mDisplayName);
        contentValues.put(KEY_SORT_ORDER, mSortOrder);

        return contentValues;
    }
}
