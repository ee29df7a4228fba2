/*
 * Holds one map record's settings and moves them between three forms: a JSON parse keyed by column
 * name, a SQLite row in the Maps table, and a ContentValues bundle for writing that row back. The
 * KEY_ constants are the shared contract. Each one names a table column, a ContentValues key, a
 * Cursor column read by the loader and the JSON key handed to its parser. The nested loader,
 * reached through the single LOADER instance, registers one JSON parser per column, builds a Map
 * from the current Cursor row and supplies the CREATE TABLE statement. Adding or renaming a field
 * means touching the field, getContentValues, the parser registrations, loadModel and
 * getSqlCreateString together.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * Plain data holder with no validation: every setter stores its argument as given, and every
 * getter returns the stored value unchanged.
 */
public class Map extends Model {
    /**
     * Map type names, kept as strings so they can be compared against the TEXT MapType column
     * returned by getMapType.
     */
    public static final String BASIC_MAP = "basic";
    public static final String GPS_MAP = "gps";
    public static final String PARKING_MAP = "parking";
    public static final String MULTI_LEVEL_MAP = "multi_level";
    public static final String DEEP_LINK_MAP = "deeplink";
    /**
     * Table name, also returned by the loader as its table name and as the single entry of its
     * supported subpackages.
     */
    public static final String KEY_TABLE_NAME = "Maps";
    /**
     * Column keys from here on are used verbatim as SQL column names, so changing any string here
     * changes the schema and the JSON key looked up for that field.
     */
    public static final String KEY_MAP_ID = "MapId";
    public static final String KEY_DISPLAY_NAME = "DisplayName";
    public static final String KEY_MAP_TYPE = "MapType";
    public static final String KEY_INITIAL_ZOOM = "InitialZoom";
    public static final String KEY_MAX_ZOOM = "MaxZoom";
    public static final String KEY_MIN_ZOOM = "MinZoom";
    public static final String KEY_ASSET_URL = "AssetUrl";
    public static final String KEY_STYLE_URL = "StyleUrl";
    /**
     * Column name for the value kept in mUpdatedAt; the field and accessor names differ from this
     * key, so search by the constant when tracing it.
     */
    public static final String KEY_MAP_ASSET_UPDATED_AT = "MapAssetUpdatedAt";
    /**
     * Latitude and longitude of the north-east and south-west corners of the map's bounding box,
     * stored as REAL columns.
     */
    public static final String KEY_NE_LAT = "NELat";
    public static final String KEY_NE_LON = "NELon";
    public static final String KEY_SW_LAT = "SWLat";
    public static final String KEY_SW_LON = "SWLon";
    public static final String KEY_KML_URL = "KmlUrl";
    public static final String KEY_IMAGE_URL = "ImageUrl";
    public static final String KEY_IS_RESTRICTED = "IsRestricted";
    public static final String KEY_SEARCH_ENABLED = "SearchEnabled";
    public static final String KEY_USER_LOCATION_ENABLED = "UserLocationEnabled";
    public static final String KEY_DIRECTIONS_ENABLED = "DirectionsEnabled";
    public static final String KEY_LOCATION_SHARING_ENABLED = "LocationSharingEnabled";
    public static final String KEY_FILTERS_ENABLED = "FiltersEnabled";
    public static final String KEY_DEEP_LINK_URI = "DeepLinkUri";
    public static final String KEY_PARENT_MAP_ID = "ParentMapId";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_NAVIGATION_APP = "NavigationApp";
    public static final String KEY_SAVED_PIN_CATEGORY_ID = "SavedPinCategoryId";
    /**
     * The stored column name is spelled exactly as this string, and that exact spelling is used
     * both in the schema and in the parser key.
     */
    public static final String KEY_MAP_BACKGROUND_COLOR = "MapBackGroundColor";
    public static final String KEY_IS_REMOVED = "IsRemoved";
    public static final String KEY_MIN_GROUP_SIZE = "MinGroupSize";
    public static final String KEY_IS_MAP_LIST = "IsMapList";
    public static final String KEY_LIST_SORT_ORDER = "ListSortOrder";

    /**
     * Shared loader instance; MapLoader's constructor is private, so this is the only place one is
     * created.
     */
    public static final ModelLoader LOADER = new MapLoader();

    /**
     * Primary key value, written under MapId and exposed through getId and setId.
     */
    private long mMapId;
    private String mDisplayName;
    private String mMapType;
    private int mInitialZoom;
    private int mMaxZoom;
    private int mMinZoom;
    private String mAssetUrl;
    private String mStyleUrl;
    private long mUpdatedAt;
    private double mNELat;
    private double mNELon;
    private double mSWLat;
    private double mSWLon;
    private String mKmlUrl;
    private String mImageUrl;
    private boolean mIsRestricted;
    private boolean mSearchEnabled;
    private boolean mUserLocationEnabled;
    private boolean mDirectionsEnabled;
    private boolean mLocationSharingEnabled;
    private boolean mFiltersEnabled;
    private String mDeepLinkUri;
    /**
     * Id of another map row, stored as a plain INTEGER with no foreign-key constraint in the
     * schema.
     */
    private long mParentMapId;
    private int mSortOrder;
    private String mNavigationApp;
    private long mSavedPinCategoryId;
    private String mMapBackgroundColor;
    private boolean mIsRemoved;
    private int mMinGroupSize;
    /**
     * Written to the one column declared BOOLEAN in the schema; every other flag column is
     * declared INTEGER.
     */
    private boolean mIsMapList;
    private int mListSortOrder;


    public String getAssetUrl() {
        return mAssetUrl;
    }

    /**
     * Builds a fresh bundle with one entry per field, keyed by the KEY_ constants, so the result
     * can insert or update a full Maps row. MapId is included, so an insert carries an explicit
     * primary key rather than letting SQLite assign one. Boolean fields go in as Boolean values,
     * which SQLite stores as integers in these columns. Null strings are put as null column
     * values. Order of the puts does not matter because ContentValues is keyed by name.
     */
    public ContentValues getContentValues() {
        final ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_MAP_ID, mMapId);
        contentValues.put(KEY_DISPLAY_NAME, mDisplayName);
        contentValues.put(KEY_MAP_TYPE, mMapType);
        contentValues.put(KEY_INITIAL_ZOOM, mInitialZoom);
        contentValues.put(KEY_MAX_ZOOM, mMaxZoom);
        contentValues.put(KEY_MIN_ZOOM, mMinZoom);
        contentValues.put(KEY_ASSET_URL, mAssetUrl);
        contentValues.put(KEY_STYLE_URL, mStyleUrl);
        contentValues.put(KEY_MAP_ASSET_UPDATED_AT, mUpdatedAt);

        contentValues.put(KEY_NE_LAT, mNELat);
        contentValues.put(KEY_NE_LON, mNELon);
        contentValues.put(KEY_SW_LAT, mSWLat);
        contentValues.put(KEY_SW_LON, mSWLon);

        contentValues.put(KEY_KML_URL, mKmlUrl);
        contentValues.put(KEY_IMAGE_URL, mImageUrl);
        contentValues.put(KEY_IS_RESTRICTED, mIsRestricted);

        contentValues.put(KEY_SEARCH_ENABLED, mSearchEnabled);
        contentValues.put(KEY_USER_LOCATION_ENABLED, mUserLocationEnabled);
        contentValues.put(KEY_DIRECTIONS_ENABLED, mDirectionsEnabled);
        contentValues.put(KEY_LOCATION_SHARING_ENABLED, mLocationSharingEnabled);

        contentValues.put(KEY_FILTERS_ENABLED, mFiltersEnabled);

        contentValues.put(KEY_DEEP_LINK_URI, mDeepLinkUri);

        contentValues.put(KEY_PARENT_MAP_ID, mParentMapId);
        contentValues.put(KEY_SORT_ORDER, mSortOrder);

        contentValues.put(KEY_NAVIGATION_APP, mNavigationApp);
        contentValues.put(KEY_SAVED_PIN_CATEGORY_ID, mSavedPinCategoryId);
        contentValues.put(KEY_MAP_BACKGROUND_COLOR, mMapBackgroundColor);
        contentValues.put(KEY_MIN_GROUP_SIZE, mMinGroupSize);

        contentValues.put(KEY_IS_REMOVED, mIsRemoved);

        contentValues.put(KEY_IS_MAP_LIST, mIsMapList);
        contentValues.put(KEY_LIST_SORT_ORDER, mListSortOrder);


        return contentValues;
    }

    public String getDeepLinkUri() {
        return mDeepLinkUri;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Returns the MapId primary key, the same value the loader names through getIdColumnName.
     */
    @Override
    public long getId() {
        return mMapId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getInitialZoom() {
        return mInitialZoom;
    }

    public String getKmlUrl() {
        return mKmlUrl;
    }

    public int getListSortOrder() {
        return  mListSortOrder;
    }

    public String getMapBackgroundColor() {
        return mMapBackgroundColor;
    }

    public String getMapType() {
        return mMapType;
    }

    public int getMaxZoom() {
        return mMaxZoom;
    }

    public int getMinGroupSize() {
        return mMinGroupSize;
    }

    public int getMinZoom() {
        return mMinZoom;
    }

    /**
     * Must match MapLoader.getModelType, which reports the same MAP constant.
     */
    @Override
    public ModelType getModelType() {
        return ModelType.MAP;
    }

    /**
     * The four bound getters return the corners exactly as stored; nothing here checks that NE
     * actually lies north-east of SW.
     */
    public double getNELat() {
        return mNELat;
    }

    public double getNELon() {
        return mNELon;
    }

    public String getNavigationApp() {
        return mNavigationApp;
    }

    public long getParentMapId() {
        return mParentMapId;
    }

    public double getSWLat() {
        return mSWLat;
    }

    public double getSWLon() {
        return mSWLon;
    }

    public long getSavedPinCategoryId() {
        return mSavedPinCategoryId;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public String getStyleUrl() {
        return mStyleUrl;
    }

    public long getUpdatedAt() {
        return mUpdatedAt;
    }

    public boolean isDirectionsEnabled() {
        return mDirectionsEnabled;
    }

    public boolean isFiltersEnabled() {
        return mFiltersEnabled;
    }

    public boolean isLocationSharingEnabled() {
        return mLocationSharingEnabled;
    }

    public boolean isMapList() {
        return mIsMapList;
    }

    public boolean isRemoved() {
        return mIsRemoved;
    }

    public boolean isRestricted() {
        return mIsRestricted;
    }

    public boolean isSearchEnabled() {
        return mSearchEnabled;
    }

    public boolean isUserLocationEnabled() {
        return mUserLocationEnabled;
    }

    public void setAssetUrl(final String assetUrl) {
        mAssetUrl = assetUrl;
    }

    public void setDeepLinkUri(final String deepLinkUri) {
        mDeepLinkUri = deepLinkUri;
    }

    public void setDirectionsEnabled(final boolean directionsEnabled) {
        mDirectionsEnabled = directionsEnabled;
    }

    public void setDisplayName(final String displayName) {
        mDisplayName = displayName;
    }

    public void setFiltersEnabled(final boolean filtersEnabled) {
        mFiltersEnabled = filtersEnabled;
    }

    /**
     * Sets the primary key; loadModel calls this first with the MapId column of the current row.
     */
    public void setId(final long id) {
        mMapId = id;
    }

    public void setImageUrl(final String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setInitialZoom(final int initialZoom) {
        mInitialZoom = initialZoom;
    }

    public void setIsMapList(final boolean isMapList) {
        mIsMapList = isMapList;
    }

    public void setIsRemoved(final boolean isRemoved) {
        mIsRemoved = isRemoved;
    }

    public void setIsRestricted(final boolean isRestricted) {
        mIsRestricted = isRestricted;
    }

    public void setKmlUrl(final String kmlUrl) {
        mKmlUrl = kmlUrl;
    }

    public void setListSortOrder(final int listSortOrder) {
        mListSortOrder = listSortOrder;
    }

    public void setLocationSharingEnabled(final boolean locationSharingEnabled) {
        mLocationSharingEnabled = locationSharingEnabled;
    }

    public void setMapBackgroundColor(final String mapBackgroundColor) {
        mMapBackgroundColor = mapBackgroundColor;
    }

    public void setMapType(final String mapType) {
        mMapType = mapType;
    }

    public void setMaxZoom(final int maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void setMinGroupSize(final int minGroupSize) {
        mMinGroupSize = minGroupSize;
    }

    public void setMinZoom(final int minZoom) {
        mMinZoom = minZoom;
    }

    public void setNELat(final double NELat) {
        mNELat = NELat;
    }

    public void setNELon(final double NELon) {
        mNELon = NELon;
    }

    public void setNavigationApp(final String navigationApp) {
        mNavigationApp = navigationApp;
    }

    public void setParentMapId(final long parentMapId) {
        mParentMapId = parentMapId;
    }

    public void setSWLat(final double SWLat) {
        mSWLat = SWLat;
    }

    public void setSWLon(final double SWLon) {
        mSWLon = SWLon;
    }

    public void setSavedPinCategoryId(final long savedPinCategoryId) {
        mSavedPinCategoryId = savedPinCategoryId;
    }

    public void setSearchEnabled(final boolean searchEnabled) {
        mSearchEnabled = searchEnabled;
    }

    public void setSortOrder(final int sortOrder) {
        mSortOrder = sortOrder;
    }

    public void setStyleUrl(final String styleUrl) {
        mStyleUrl = styleUrl;
    }

    public void setUpdatedAt(final long updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public void setUserLocationEnabled(final boolean userLocationEnabled) {
        mUserLocationEnabled = userLocationEnabled;
    }

    /**
     * Bridges the Maps table and Map objects for the generic ModelLoader machinery: JSON parsers
     * in the constructor, row reading in loadModel, and schema in getSqlCreateString.
     */
    public static class MapLoader extends ModelLoader {

        /**
         * Registers one parser per column, each keyed by and reading the same KEY_ constant, so a
         * JSON object's fields map one-to-one onto table columns. The parser kind is chosen per
         * key: long for ids, sort orders and the update time, double for zooms and coordinates,
         * boolean for flags and string for text. A key left out here would be left out of parsing
         * for that field.
         */
        private MapLoader() {
            putParserHelper(KEY_MAP_ID, new JsonLongParser(KEY_MAP_ID));
            putParserHelper(KEY_DISPLAY_NAME, new JsonStringParser(KEY_DISPLAY_NAME));
            putParserHelper(KEY_MAP_TYPE, new JsonStringParser(KEY_MAP_TYPE));
            putParserHelper(KEY_INITIAL_ZOOM, new JsonDoubleParser(KEY_INITIAL_ZOOM));
            putParserHelper(KEY_MIN_ZOOM, new JsonDoubleParser(KEY_MIN_ZOOM));
            putParserHelper(KEY_MAX_ZOOM, new JsonDoubleParser(KEY_MAX_ZOOM));
            putParserHelper(KEY_ASSET_URL, new JsonStringParser(KEY_ASSET_URL));
            putParserHelper(KEY_STYLE_URL, new JsonStringParser(KEY_STYLE_URL));
            putParserHelper(KEY_MAP_ASSET_UPDATED_AT, new JsonLongParser(KEY_MAP_ASSET_UPDATED_AT));
            putParserHelper(KEY_NE_LAT, new JsonDoubleParser(KEY_NE_LAT));
            putParserHelper(KEY_NE_LON, new JsonDoubleParser(KEY_NE_LON));
            putParserHelper(KEY_SW_LAT, new JsonDoubleParser(KEY_SW_LAT));
            putParserHelper(KEY_SW_LON, new JsonDoubleParser(KEY_SW_LON));
            putParserHelper(KEY_IMAGE_URL, new JsonStringParser(KEY_IMAGE_URL));
            putParserHelper(KEY_KML_URL, new JsonStringParser(KEY_KML_URL));
            putParserHelper(KEY_IS_RESTRICTED, new JsonBooleanParser(KEY_IS_RESTRICTED));
            putParserHelper(KEY_SEARCH_ENABLED, new JsonBooleanParser(KEY_SEARCH_ENABLED));
            putParserHelper(KEY_USER_LOCATION_ENABLED, new JsonBooleanParser(KEY_USER_LOCATION_ENABLED));
            putParserHelper(KEY_DIRECTIONS_ENABLED, new JsonBooleanParser(KEY_DIRECTIONS_ENABLED));
            putParserHelper(KEY_LOCATION_SHARING_ENABLED, new JsonBooleanParser(KEY_LOCATION_SHARING_ENABLED));
            putParserHelper(KEY_FILTERS_ENABLED, new JsonBooleanParser(KEY_FILTERS_ENABLED));
            putParserHelper(KEY_DEEP_LINK_URI, new JsonStringParser(KEY_DEEP_LINK_URI));
            putParserHelper(KEY_PARENT_MAP_ID, new JsonLongParser(KEY_PARENT_MAP_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
            putParserHelper(KEY_NAVIGATION_APP, new JsonStringParser(KEY_NAVIGATION_APP));
            putParserHelper(KEY_SAVED_PIN_CATEGORY_ID, new JsonLongParser(KEY_SAVED_PIN_CATEGORY_ID));
            putParserHelper(KEY_MAP_BACKGROUND_COLOR, new JsonStringParser(KEY_MAP_BACKGROUND_COLOR));
            putParserHelper(KEY_MIN_GROUP_SIZE, new JsonLongParser(KEY_MIN_GROUP_SIZE));

            // Flag columns are registered with the boolean parser, matching the INTEGER or BOOLEAN
            // columns they land in.
            putParserHelper(KEY_IS_REMOVED, new JsonBooleanParser(KEY_IS_REMOVED));

            putParserHelper(KEY_IS_MAP_LIST, new JsonBooleanParser(KEY_IS_MAP_LIST));
            putParserHelper(KEY_LIST_SORT_ORDER, new JsonLongParser(KEY_LIST_SORT_ORDER));
        }

        /**
         * Same MAP type as Map.getModelType, tying this loader to the model it builds.
         */
        @Override
        public ModelType getModelType() {
            return ModelType.MAP;
        }

        /**
         * Returns a one-element fixed-size list, for example ["Maps"], so this loader claims only
         * the Maps subpackage.
         */
        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        /**
         * MapId is both the JSON id key and the INTEGER PRIMARY KEY column, so lookups by id and
         * upserts use the same name.
         */
        @Override
        public String getIdColumnName() {
            return KEY_MAP_ID;
        }

        /**
         * Builds a new Map from the row the cursor currently points at, reading each column by
         * name through the base-class read helpers and passing it to the matching setter. The
         * cursor must already be positioned on a row; this method does not move it. Column reads
         * are by name, so the column order in the query does not matter, but every KEY_ column
         * read here must be present in the cursor.
         */
        @Override
        public Model loadModel(final Cursor cursor) {
            final Map map = new Map();
            map.setId(readLong(cursor, KEY_MAP_ID));
            map.setDisplayName(readString(cursor, KEY_DISPLAY_NAME));
            map.setMapType(readString(cursor, KEY_MAP_TYPE));
            map.setInitialZoom(readInt(cursor, KEY_INITIAL_ZOOM));
            map.setMaxZoom(readInt(cursor, KEY_MAX_ZOOM));
            map.setMinZoom(readInt(cursor, KEY_MIN_ZOOM));
            map.setAssetUrl(readString(cursor, KEY_ASSET_URL));
            map.setStyleUrl(readString(cursor, KEY_STYLE_URL));
            map.setUpdatedAt(readLong(cursor, KEY_MAP_ASSET_UPDATED_AT));
            map.setNELat(readDouble(cursor, KEY_NE_LAT));
            map.setNELon(readDouble(cursor, KEY_NE_LON));
            map.setSWLat(readDouble(cursor, KEY_SW_LAT));
            map.setSWLon(readDouble(cursor, KEY_SW_LON));
            map.setKmlUrl(readString(cursor, KEY_KML_URL));
            map.setImageUrl(readString(cursor, KEY_IMAGE_URL));
            // Flags are read with readBoolean from the integer values that getContentValues
            // stored.
            map.setIsRestricted(readBoolean(cursor, KEY_IS_RESTRICTED));
            map.setSearchEnabled(readBoolean(cursor, KEY_SEARCH_ENABLED));
            map.setUserLocationEnabled(readBoolean(cursor, KEY_USER_LOCATION_ENABLED));
            map.setDirectionsEnabled(readBoolean(cursor, KEY_DIRECTIONS_ENABLED));
            map.setLocationSharingEnabled(readBoolean(cursor, KEY_LOCATION_SHARING_ENABLED));
            map.setFiltersEnabled(readBoolean(cursor, KEY_FILTERS_ENABLED));
            map.setDeepLinkUri(readString(cursor, KEY_DEEP_LINK_URI));
            map.setParentMapId(readLong(cursor, KEY_PARENT_MAP_ID));
            // Sort order is parsed from JSON as a long but read back here as an int, matching the
            // int field.
            map.setSortOrder(readInt(cursor, KEY_SORT_ORDER));
            map.setNavigationApp(readString(cursor, KEY_NAVIGATION_APP));
            map.setSavedPinCategoryId(readLong(cursor, KEY_SAVED_PIN_CATEGORY_ID));
            map.setMapBackgroundColor(readString(cursor, KEY_MAP_BACKGROUND_COLOR));
            map.setMinGroupSize(readInt(cursor, KEY_MIN_GROUP_SIZE));
            map.setIsRemoved(readBoolean(cursor, KEY_IS_REMOVED));
            map.setIsMapList(readBoolean(cursor, KEY_IS_MAP_LIST));
            map.setListSortOrder(readInt(cursor, KEY_LIST_SORT_ORDER));

            return map;
        }

        /**
         * Builds the DDL by concatenating each key with its SQLite type. The output begins "CREATE
         * TABLE IF NOT EXISTS Maps(MapId INTEGER PRIMARY KEY,DisplayName TEXT,MapType TEXT,..."
         * and ends "ListSortOrder INTEGER)". Because of IF NOT EXISTS, running it against a
         * database that already has a Maps table changes nothing, so columns added here later will
         * not appear in an existing table. INTEGER PRIMARY KEY makes MapId the SQLite rowid. The
         * BOOLEAN type on IsMapList gets numeric affinity in SQLite, so it holds the same 0/1
         * integers as the INTEGER flag columns.
         */
        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_MAP_ID + " INTEGER PRIMARY KEY," +
                    KEY_DISPLAY_NAME + " TEXT," +
                    KEY_MAP_TYPE + " TEXT," +
                    KEY_INITIAL_ZOOM + " INTEGER," +
                    KEY_MIN_ZOOM + " INTEGER," +
                    KEY_MAX_ZOOM + " INTEGER," +
                    KEY_ASSET_URL + " TEXT," +
                    KEY_STYLE_URL + " TEXT," +
                    KEY_MAP_ASSET_UPDATED_AT + " INTEGER," +
                    KEY_NE_LAT + " REAL," +
                    KEY_NE_LON + " REAL," +
                    KEY_SW_LAT + " REAL," +
                    KEY_SW_LON + " REAL," +
                    KEY_KML_URL + " TEXT," +
                    KEY_IMAGE_URL + " TEXT," +
                    KEY_IS_RESTRICTED + " INTEGER," +
                    KEY_SEARCH_ENABLED + " INTEGER," +
                    KEY_USER_LOCATION_ENABLED + " INTEGER," +
                    KEY_DIRECTIONS_ENABLED + " INTEGER," +
                    KEY_LOCATION_SHARING_ENABLED + " INTEGER," +
                    KEY_FILTERS_ENABLED + " INTEGER," +
                    KEY_DEEP_LINK_URI + " TEXT," +
                    KEY_PARENT_MAP_ID + " INTEGER," +
                    KEY_SORT_ORDER + " INTEGER," +
                    KEY_NAVIGATION_APP + " TEXT," +
                    KEY_SAVED_PIN_CATEGORY_ID + " INTEGER," +
                    KEY_MAP_BACKGROUND_COLOR + " TEXT," +
                    KEY_IS_REMOVED + " INTEGER," +
                    KEY_MIN_GROUP_SIZE + " INTEGER," +
                    KEY_IS_MAP_LIST + " BOOLEAN," +
                    KEY_LIST_SORT_ORDER + " INTEGER)";
        }

        /**
         * Returns null instead of a mapping, so any caller of this override has to handle a null
         * result for maps.
         */
        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        /**
         * Same name used in the CREATE statement and in getSupportedSubpackages; all three must
         * stay equal for reads and writes to hit the created table.
         */
        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }
    }
}
