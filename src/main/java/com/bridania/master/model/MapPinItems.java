/*
 * MapPinItems holds one row of the local MapPinItem table, and the nested MapPinItemsLoader
 * creates that table, registers JSON parsers for its columns, builds instances from cursor rows
 * and answers per-pin price queries. The constructor is private, so instances come from loadModel,
 * which also runs a second query to attach the item's subtype list, or from clone via withSubType.
 * The toggle and clear methods change flags in memory and then write them to the row whose
 * MapPinItemId matches this item. Price text is built by the static getPriceRange, which reads the
 * active app preferences on every call.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Implements Cloneable so withSubType can use Object.clone; the copy is shallow and shares
 * mSubTypesList and the string fields with the original.
 */
public class MapPinItems extends Model implements Cloneable {

    private static final String TAG = MapPinItems.class.getSimpleName();

    /**
     * These public keys use the same names as the loader's private PriceFrom and PriceTo column
     * constants.
     */
    public static final String KEY_PRICE_FROM = "PriceFrom";
    public static final String KEY_PRICE_TO = "PriceTo";

    private long mMapPinItemId;
    private long mLikes;
    private long mMapPinId;
    private String mMapPinItemBigImageUrl;
    private String mMapPinItemDescription;
    private String mMapPinItemListViewImageUrl;
    private String mMapPinItemMasterImageUrl;
    private String mMapPinItemName;
    private String mMapPinItemOriginalImageUrl;
    private double mMapPinItemPrice;
    private String mMapPinItemSmallImageUrl;
    private long mMapPinItemSort;
    private long mTries;
    private double mMapPinAverageRating;
    private long mNumberOfReviews;
    private boolean mIsUserMenu;
    private boolean mIsUserTried;
    private boolean mIsDirty;
    private long mTriedTime;
    /**
     * Set only in loadModel from a per-item subtype query; getSubTypeListString reads it with no
     * null check, so it needs this list to be non-null.
     */
    private List<SubTypes> mSubTypesList;
    private String mPriceRange;
    private double mPriceFrom;
    private double mPriceTo;
    /**
     * In the shown code only withSubType assigns this, so items built by loadModel keep it null.
     */
    public SubTypes subType;

    /**
     * Shared loader instance; its private constructor registers the JSON parsers once, when this
     * class is initialised.
     */
    public static final MapPinItemsLoader LOADER = new MapPinItemsLoader();

    private MapPinItems() {}

    @Override
    public long getId() {
        return mMapPinItemId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_PIN_ITEM;
    }

    public long getLikes() {
        return mLikes;
    }

    public String getOriginalImageUrl() {
        return checkIfValid(mMapPinItemOriginalImageUrl);
    }

    public String getListViewImageUrl() {
        return checkIfValid(mMapPinItemListViewImageUrl);
    }

    public double getMenuItemPrice() {
        return mMapPinItemPrice;
    }
    public String getTitle() {
        return checkIfValid(mMapPinItemName);
    }

    public String getItemDescription() {
        return checkIfValid(mMapPinItemDescription);
    }
    public double getAverageRating() {
        return mMapPinAverageRating;
    }

    public long getTries() {
        return mTries;
    }

    public double getLowPrice() {
        return mPriceFrom;
    }

    public String getBigImageUrl() {
        return checkIfValid(mMapPinItemBigImageUrl);
    }

    public String getItemSmallImageUrl() {
        return checkIfValid(mMapPinItemSmallImageUrl);
    }

    public String getMasterImageUrl() {
        return checkIfValid(mMapPinItemMasterImageUrl);
    }

    public boolean getUserMenu() {
        return mIsUserMenu;
    }

    public boolean getUserTried() {
        return mIsUserTried;
    }

    public long getSort() {
        return mMapPinItemSort;
    }

    public long getTriedTime() {
        return mTriedTime;
    }

    public long getNumberOfReviews() {
        return mNumberOfReviews;
    }

    public boolean getDirty() { return mIsDirty; }

    public long getMapPinId() { return mMapPinId; }

    /**
     * Passes false for the override flag, so a single price still produces text instead of null.
     */
    public String getPriceRange() {
        return getPriceRange(mPriceFrom, mPriceTo, false);
    }

    /**
     * Returns the larger bound; for example PriceFrom 5.0 and PriceTo 0.0 give 5.0.
     */
    public double getTopPrice() {
        return mPriceTo > mPriceFrom ? mPriceTo : mPriceFrom;
    }

    public double getPriceFrom() {
        return mPriceFrom;
    }

    public double getPriceTo() {
        return mPriceTo;
    }

    /**
     * Either bound equal to -1 gives null; a true range gives two prices; a single positive
     * PriceFrom gives one price unless the override flag is set; anything else gives null.
     * Example: 4.5 and 9 give "$4.50 - $9.00" with the dollar preference on, 7 and 7 give "7.00"
     * with it off, and 0 and 0 give null.
     */
    public static String getPriceRange(double priceFrom, double priceTo, boolean overrideShowMyMenuDollarSign){
        if(priceFrom == -1 || priceTo == -1){
            return null;
        }
        else if(priceTo > priceFrom){

            if(PreferencesFactory.getActiveAppPreferences().showMyMenuDollarSign()) {
                // String.format with no Locale uses the device's default locale, so the decimal
                // separator can be a comma on some devices.
                return "$" + String.format("%.2f", priceFrom) + " - $" + String.format("%.2f", priceTo);
            } else {
                return String.format("%.2f", priceFrom) + " - " + String.format("%.2f", priceTo);
            }
        }
        else if(priceFrom > 0) {

            if(overrideShowMyMenuDollarSign) {
                //With this flag set, a single price gives no range
                return null;
            }

            if(PreferencesFactory.getActiveAppPreferences().showMyMenuDollarSign()) {
                return "$" + String.format("%.2f", priceFrom);
            } else {
                return  String.format("%.2f", priceFrom);
            }
        }
        return null;
    }



    /**
     * Returns str unchanged in both branches, so a null field stays null for the getters that call
     * this.
     */
    private String checkIfValid(String str) {
        if(str != null) {
            return str;
        } else {
            return null;
        }

    }

    /**
     * Returns true as soon as any item on the same map pin, this one included, has a non-empty
     * list-view image URL. Any exception, including a failed cast or a null model from the core,
     * is caught and gives false.
     */
    public boolean shouldShowImage(){
        try{
            // Loads the ids of every item on this item's pin, then asks the model core for each
            // one in turn.
            List<Long> mapPinItems = ModelQueries.getAllMapPinItemIdsByPOIId(DatabaseFactory.getAppDatabase(), mMapPinId);

            for(int index = 0; index < mapPinItems.size(); index++){
                MapPinItems mapPinItem = (MapPinItems) ModelCore.getCore().requestModel(ModelType.MAP_PIN_ITEM, mapPinItems.get(index));
                if(!TextUtils.isEmpty(mapPinItem.getListViewImageUrl())){
                    return true;
                }
            }

            return false;
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Joins the subtype names with ", " and no trailing separator; for example names A and B give
     * "A, B", and an empty list gives "".
     */
    public String getSubTypeListString() {
        String s = "";
        for (int i = 0; i < mSubTypesList.size(); i++) {
            s = s + mSubTypesList.get(i).getName();
            if(i != mSubTypesList.size() - 1) {
                s = s + ", ";
            }
        }

        return s;
    }

    /**
     * A shallow copy of this item holding the given subType, so one item can be listed under
     * several sub-types at once.
     */
    public MapPinItems withSubType(SubTypes subType) {
        try {
            // Object.clone copies the fields shallowly, so the copy has the same id and the toggle
            // methods on it write to the same database row as the original.
            MapPinItems copy = (MapPinItems) clone();
            copy.subType = subType;
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot be reached while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * Flips the menu flag and always leaves the tried flag false afterwards. Three columns are
     * written, with IsDirty written back unchanged.
     */
    public void toggleAddMenu() {
        mIsUserMenu = !mIsUserMenu;
        if(mIsUserTried){
            mIsUserTried = !mIsUserTried;
        }
        ContentValues cv = new ContentValues();
        cv.put("IsUserMenu", mIsUserMenu ? 1 : 0);
        cv.put("IsDirty", mIsDirty ? 1 : 0);
        cv.put("IsUserTried", mIsUserTried ? 1 : 0);
        // The where clause is built by appending the numeric id to the column name, so exactly the
        // rows with this MapPinItemId are updated.
        DatabaseFactory.getAppDatabase().update(MapPinItemsLoader.TABLE_NAME, cv, MapPinItemsLoader.KEY_ID + "=" + mMapPinItemId);
    }
    /**
     * Flips the tried, menu and dirty flags together and stamps the time. Example: menu true,
     * tried false, dirty false become menu false, tried true, dirty true.
     */
    public void toggleUserTried() {
        mIsUserTried = !mIsUserTried;
        mIsUserMenu = !mIsUserMenu;
        mIsDirty = !mIsDirty;
        // Stored as whole seconds in the INTEGER TriedTime column.
        mTriedTime = System.currentTimeMillis() / 1000; // current time in epoch seconds
        ContentValues cv = new ContentValues();
        cv.put("IsUserMenu", mIsUserMenu ? 1 : 0);
        cv.put("IsUserTried", mIsUserTried ? 1 : 0);
        cv.put("IsDirty", mIsDirty ? 1 : 0);
        cv.put("TriedTime", mTriedTime);
        DatabaseFactory.getAppDatabase().update(MapPinItemsLoader.TABLE_NAME, cv, MapPinItemsLoader.KEY_ID + "=" + mMapPinItemId);

    }

    /**
     * Resets only the dirty flag, in memory and in the row.
     */
    public void clearDirty(){
        mIsDirty = false;
        ContentValues cv = new ContentValues();
        cv.put("IsDirty", 0);
        DatabaseFactory.getAppDatabase().update(MapPinItemsLoader.TABLE_NAME, cv, MapPinItemsLoader.KEY_ID + "=" + mMapPinItemId);
    }

    /**
     * Maps the MapPinItem table to MapPinItems: the schema, the row reader, the JSON parser
     * registrations and per-pin price lookups.
     */
    public static class MapPinItemsLoader extends ModelLoader {

        private static final String TABLE_NAME = "MapPinItem";
        /**
         * Column names shared by the create statement, loadModel, the price queries and the parser
         * registrations.
         */
        private static final String KEY_ID = "MapPinItemId",
            KEY_IS_REMOVED = "IsRemoved",
            KEY_LIKES = "Likes",
            KEY_MAP_PIN_ID = "MapPinId",
            KEY_MAP_PIN_ITEM_BIG_IMAGE_URL = "MapPinItemBigImageUrl",
            KEY_MAP_PIN_ITEM_DESCRIPTION = "MapPinItemDescription",
            KEY_MAP_PIN_ITEM_LIST_VIEW_IMAGE_URL = "MapPinItemListViewImageUrl",
            KEY_MAP_PIN_ITEM_MASTER_IMAGE_URL = "MapPinItemMasterImageUrl",
            KEY_MAP_PIN_ITEM_NAME = "MapPinItemName",
            KEY_MAP_PIN_ITEM_ORIGINAL_IMAGE_URL = "MapPinItemOriginalImageUrl",
            KEY_MAP_PIN_ITEM_PRICE = "MapPinItemPrice",
            KEY_MAP_PIN_ITEM_SMALL_IMAGE_URL = "MapPinItemSmallImageUrl",
            KEY_MAP_PIN_ITEM_SORT = "MapPinItemSort",
            KEY_TRIES = "Tries",
            KEY_MAP_PIN_ITEM_AVERAGE_RATING = "MapPinItemAverageRating",
            KEY_NUMBER_OF_REVIEWS = "NumberOfReviews",
            KEY_IS_USER_MENU = "IsUserMenu",
            KEY_IS_DIRTY = "IsDirty",
            KEY_IS_USER_TRIED = "IsUserTried",
            KEY_TRIED_TIME = "TriedTime",
            KEY_PRICE_FROM = "PriceFrom",
            KEY_PRICE_TO = "PriceTo";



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
            // The booleans are INTEGER columns holding 0 or 1, which matches the values the toggle
            // methods write. Because of IF NOT EXISTS, a column added here does not change a table
            // that already exists.
            return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    KEY_IS_REMOVED + " INTEGER," +
                    KEY_LIKES + " INTEGER," +
                    KEY_MAP_PIN_ID + " INTEGER," +
                    KEY_MAP_PIN_ITEM_BIG_IMAGE_URL + " TEXT," +
                    KEY_MAP_PIN_ITEM_DESCRIPTION + " TEXT," +
                    KEY_MAP_PIN_ITEM_LIST_VIEW_IMAGE_URL + " TEXT," +
                    KEY_MAP_PIN_ITEM_MASTER_IMAGE_URL + " TEXT," +
                    KEY_MAP_PIN_ITEM_NAME + " TEXT," +
                    KEY_MAP_PIN_ITEM_ORIGINAL_IMAGE_URL + " TEXT," +
                    KEY_MAP_PIN_ITEM_PRICE + " DOUBLE," +
                    KEY_MAP_PIN_ITEM_SMALL_IMAGE_URL + " TEXT," +
                    KEY_MAP_PIN_ITEM_SORT + " INTEGER," +
                    KEY_TRIES + " INTEGER," +
                    KEY_MAP_PIN_ITEM_AVERAGE_RATING + " DOUBLE," +
                    KEY_NUMBER_OF_REVIEWS + " INTEGER," +
                    KEY_IS_USER_MENU + " INTEGER," +
                    KEY_IS_USER_TRIED + " INTEGER," +
                    KEY_IS_DIRTY + " INTEGER," +
                    KEY_TRIED_TIME + " INTEGER," +
                    KEY_PRICE_FROM + " DOUBLE," +
                    KEY_PRICE_TO + " DOUBLE"
                    + ")";
        }



        @Override
        public Collection<String> getSupportedSubpackages() {
            // The subpackage name this loader declares it supports.
            return Arrays.asList("MapPinItems");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_ITEM;
        }

        /**
         * Fills every field from the current cursor row, the dirty flag included. The subtype
         * list is loaded with a separate query per item.
         */
        @Override
        public Model loadModel(Cursor c) {

            MapPinItems item = new MapPinItems();

            item.mMapPinItemId = readLong(c, KEY_ID);
            item.mLikes = readLong(c, KEY_LIKES);
            item.mMapPinId = readLong(c, KEY_MAP_PIN_ID);
            item.mMapPinItemBigImageUrl = readString(c, KEY_MAP_PIN_ITEM_BIG_IMAGE_URL);
            item.mMapPinItemDescription = readString(c, KEY_MAP_PIN_ITEM_DESCRIPTION);
            item.mMapPinItemListViewImageUrl = readString(c, KEY_MAP_PIN_ITEM_LIST_VIEW_IMAGE_URL);
            item.mMapPinItemMasterImageUrl = readString(c, KEY_MAP_PIN_ITEM_MASTER_IMAGE_URL);
            item.mMapPinItemName = readString(c, KEY_MAP_PIN_ITEM_NAME);
            item.mMapPinItemOriginalImageUrl = readString(c, KEY_MAP_PIN_ITEM_ORIGINAL_IMAGE_URL);
            item.mMapPinItemPrice = readDouble(c, KEY_MAP_PIN_ITEM_PRICE);
            item.mMapPinItemSmallImageUrl = readString(c, KEY_MAP_PIN_ITEM_SMALL_IMAGE_URL);
            item.mMapPinItemSort = readLong(c, KEY_MAP_PIN_ITEM_SORT);
            item.mTries = readLong(c, KEY_TRIES);
            item.mMapPinAverageRating = readFloat(c, KEY_MAP_PIN_ITEM_AVERAGE_RATING);
            item.mNumberOfReviews = readLong(c, KEY_NUMBER_OF_REVIEWS);
            item.mIsUserMenu = readBoolean(c, KEY_IS_USER_MENU);
            item.mIsUserTried = readBoolean(c, KEY_IS_USER_TRIED);
            item.mIsDirty = readBoolean(c, KEY_IS_DIRTY);
            item.mTriedTime = readLong(c, KEY_TRIED_TIME);
            item.mPriceFrom = readDouble(c, KEY_PRICE_FROM);
            item.mPriceTo = readDouble(c, KEY_PRICE_TO);
            // Runs one extra query for each row loaded, against the same app database.
            item.mSubTypesList = SubTypes.LOADER.getSubTypesFromMapPinItemId(DatabaseFactory.getAppDatabase(), item.mMapPinItemId);

            return item;
        }

        /**
         * Returns the lowest PriceFrom of zero or above for the pin, or 0 when the pin has no rows
         * or none of its values is zero or above.
         */
        public double loadPriceFrom(long mapPinId){
            Cursor c = null;
            double price = 0;

            try {
                // Rows are read in ascending order until one holds a valid price, so a negative
                // minimum (the -1 no-price marker) gives the next valid price.
                c = DatabaseFactory.getAppDatabase().query(getTableName(), new String[]{KEY_PRICE_FROM}, KEY_MAP_PIN_ID + " = ?", new String[]{String.valueOf(mapPinId)}, null, null, "PriceFrom" + " ASC", null);
                // A null cursor skips the loop and gives 0.
                if (c != null) {
                    int priceFromColumn = c.getColumnIndex(KEY_PRICE_FROM);
                    while (c.moveToNext()) {
                        try {
                            price = c.getDouble(priceFromColumn);
                            // NaN values are skipped as well as negative ones; for example rows
                            // -1, 3.5 and 8 give 3.5.
                            if (price >= 0 && !Double.isNaN(price)) {
                                return price;
                            }
                        } catch (Exception e) {
                            // skip values that cannot be read
                        }
                    }
                }
            } finally {
                if(c != null) {
                    // The finally block closes the cursor on the early return from inside the loop
                    // as well.
                    c.close();
                }
            }

            return 0;
        }

        /**
         * Returns the highest PriceTo if it is above 0. Otherwise, when the value read was exactly
         * 0 or no row existed, it falls back to the highest PriceFrom of zero or above, and
         * failing that returns 0. Example: PriceTo values all 0 and a top PriceFrom of 12 give 12.
         */
        public double loadPriceTo(long mapPinId) {
            Cursor c = null;
            double price = 0;

            try {
                // The query is limited to one row, so the loop looks only at the single highest
                // PriceTo.
                c = DatabaseFactory.getAppDatabase().query(getTableName(), new String[]{KEY_PRICE_TO}, KEY_MAP_PIN_ID + " = ?", new String[]{String.valueOf(mapPinId)}, null, null, KEY_PRICE_TO + " DESC", "1");
                if (c != null) {
                    int priceColumnIndex = c.getColumnIndex(KEY_PRICE_TO);
                    while (c.moveToNext()) {
                        try {
                            price = c.getDouble(priceColumnIndex);
                            if (price > 0 && !Double.isNaN(price)) {
                                //Above 0 means good to go!
                                return price;
                            }
                        } catch (Exception e) {
                            // skip values that cannot be read
                        }
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            //PriceTo was 0, so try highest priceFrom...
            if (price == 0) {
                // The first cursor is already closed, so reusing c here is safe; a negative top
                // PriceTo leaves price non-zero, which skips this block.
                try {
                    c = DatabaseFactory.getAppDatabase().query(getTableName(), new String[]{KEY_PRICE_FROM}, KEY_MAP_PIN_ID + " = ?", new String[]{String.valueOf(mapPinId)}, null, null, KEY_PRICE_FROM + " DESC", "1");
                    if (c != null) {
                        int priceColumnIndex = c.getColumnIndex(KEY_PRICE_FROM);
                        while (c.moveToNext()) {
                            try {
                                price = c.getDouble(priceColumnIndex);
                                if (price >= 0 && !Double.isNaN(price)) {
                                    return price;
                                }
                            } catch (Exception e) {
                                // skip values that cannot be read
                            }
                        }

                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            // Reached when neither query returned a usable price.
            return 0;
        }
        /**
         * Each call pairs a column key with a parser built from a JSON field name. No parser is
         * registered for IsUserMenu, IsUserTried, IsDirty or TriedTime; in the shown code those
         * columns are written only by the toggle and clear methods.
         */
        private MapPinItemsLoader() {
            putParserHelper(KEY_ID, new JsonLongParser("MapPinItemId"));
            putParserHelper(KEY_LIKES, new JsonLongParser("Likes"));
            putParserHelper(KEY_MAP_PIN_ID, new JsonLongParser("MapPinId"));
            putParserHelper(KEY_MAP_PIN_ITEM_BIG_IMAGE_URL, new JsonStringParser("MapPinItemBigImageUrl"));
            putParserHelper(KEY_MAP_PIN_ITEM_DESCRIPTION, new JsonStringParser("MapPinItemDescription"));
            putParserHelper(KEY_MAP_PIN_ITEM_LIST_VIEW_IMAGE_URL, new JsonStringParser("MapPinItemListViewImageUrl"));
            // The JSON name differs from the master image column name that loadModel reads.
            putParserHelper("MapPinMasterImageUrl", new JsonStringParser(KEY_MAP_PIN_ITEM_MASTER_IMAGE_URL));
            putParserHelper(KEY_MAP_PIN_ITEM_NAME, new JsonStringParser("MapPinItemName"));
            // Pairs its names the same way as the master image entry above.
            putParserHelper("MapPinOriginalImageUrl", new JsonStringParser(KEY_MAP_PIN_ITEM_ORIGINAL_IMAGE_URL));
            putParserHelper(KEY_MAP_PIN_ITEM_PRICE, new JsonDoubleParser("MapPinItemPrice"));
            putParserHelper(KEY_MAP_PIN_ITEM_SMALL_IMAGE_URL, new JsonStringParser("MapPinItemSmallImageUrl"));
            putParserHelper(KEY_MAP_PIN_ITEM_SORT, new JsonLongParser("MapPinItemSort"));
            putParserHelper(KEY_TRIES, new JsonLongParser("Tries"));
            putParserHelper(KEY_MAP_PIN_ITEM_AVERAGE_RATING, new JsonDoubleParser("MapPinItemAverageRating"));
            putParserHelper(KEY_NUMBER_OF_REVIEWS, new JsonLongParser("NumberOfReviews"));
            // Price bounds are parsed as doubles, and getPriceRange treats -1 in either one as
            // having no price.
            putParserHelper(KEY_PRICE_FROM, new JsonDoubleParser("PriceFrom"));
            putParserHelper(KEY_PRICE_TO, new JsonDoubleParser("PriceTo"));

        }
    }
}
