/*
 * Models a map pin (point of interest). It is filled from a JSON string, stored as a row in the
 * local POI table, and passed between Android components as a Parcelable. Rows are written through
 * getContentValues and read back by POILoader.loadModel, which also pulls a price range and
 * subtype list from other tables. setIsFavorited writes the favorite flag, like time and a dirty
 * flag straight to the row, and clearDirty resets the flag. The static query helpers return pin
 * ids or lightweight pins filtered by dirty, favorited, reviewable type or map.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.R;
import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class serves several roles. It is a database Model, a Parcelable, and the source for
 * profile, discover and search screens, so a change to a getter can show up in any of those views.
 */
public class POI extends Model implements Parcelable, FestModel, ProfileModel, DiscoverModel, Searchable {
    private static final String TAG = POI.class.getSimpleName();

    /**
     * Each of these keys is used both as a JSON key in the String constructor and as a column name
     * in getContentValues, loadModel and getSqlCreateString. Renaming one changes the JSON that is
     * read and the database column at the same time.
     */
    private static final String AVERAGE_RATING = "AverageRating";
    private static final String BIG_IMAGE_URL = "BigImageUrl";
    private static final String BOOTH_CODE = "BoothCode";
    private static final String COMMON_URL = "CommonUrl";
    private static final String COMMON_URL_BUTTON_COLOR = "CommonUrlButtonColor";
    private static final String COMMON_URL_BUTTON_TEXT = "CommonUrlButtonText";
    private static final String FACEBOOK = "Facebook";
    private static final String INSTAGRAM = "Instagram";
    private static final String IS_REMOVED = "IsRemoved";
    private static final String LAT = "Lat";
    private static final String LISTVIEW_IMAGE_URL = "ListViewImageUrl";
    private static final String LONG = "Long";
    private static final String MAP_PIN_ADDRESS = "MapPinAddress";
    private static final String MAP_PIN_COMMON_LOCATION = "MapPinCommonLocation";
    private static final String MAP_PIN_DESCRIPTION = "MapPinDescription";
    private static final String MAP_PIN_ID = "MapPinId";
    private static final String MAP_PIN_NAME = "MapPinName";
    private static final String MAP_PIN_TYPE_DISPLAY_NAME = "MapPinTypeDisplayName";
    private static final String MAP_PIN_TYPE_ID = "MapPinTypeId";
    private static final String MAP_PIN_WEBSITE = "MapPinWebsite";
    private static final String NUMBER_OF_REVIEWS = "NumberOfReviews";
    private static final String SORT_ORDER = "SortOrder";
    private static final String TWITTER_HANDLE = "TwitterHandle";

    /**
     * POILoader's constructor is private, so this shared instance is the one used by getTableName
     * and the discover helpers.
     */
    public static final POILoader LOADER = new POILoader();
    /**
     * KEY_ID names the pin type id column. The pin's own primary-key column is exposed as
     * KEY_POI_ID.
     */
    public static final String KEY_ID = MAP_PIN_TYPE_ID;
    public static final String KEY_TABLE_NAME = "POI";
    public static final String KEY_LIKED_TIME = "LikedTime";
    public static final String KEY_POI_ID = MAP_PIN_ID;
    public static final String KEY_POI_FAVORITED = "IsFavorited";
    public static final String KEY_IS_DIRTY = "IsDirty";
    public static final String KEY_WEBSITE = MAP_PIN_WEBSITE;
    public static final String KEY_FACEBOOK_URL = FACEBOOK;
    public static final String KEY_INSTAGRAM_URL = INSTAGRAM;
    public static final String KEY_SORT_ORDER = SORT_ORDER;
    public static final String KEY_MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
    public static final String KEY_PREFERRED_MAP_ID = "PreferredMapId";
    public static final String KEY_MAP_IDS = "MapIds";
    public static final String KEY_COMMON_URL = COMMON_URL;
    public static final String KEY_COMMON_URL_BUTTON_TEXT = COMMON_URL_BUTTON_TEXT;
    public static final String KEY_COMMON_URL_BUTTON_COLOR = COMMON_URL_BUTTON_COLOR;

    /**
     * mMapPinId is the POI table's primary key and the value returned by getId. Every update in
     * this class selects the row by it.
     */
    private long mMapPinId, mMapPinTypeId, mPreferredMapId;
    private long mMapPinCategoryId;
    /**
     * The JSON constructor never sets the master, original and small image URLs. They are filled
     * only from database rows, parcels or duplicate.
     */
    private String mMapPinName, mMapPinDescription, mMapPinCommonLocation, mListViewImageUrl, mOriginalImageUrl,
            mSmallImageUrl,mBigImageUrl,mMasterImageUrl, mTwitterHandle, mMapPinTypeDisplayName,mPriceRange;
    private double mLat, mLong, mAverageRating;
    /**
     * isVendor() derives its answer from the type display name, not from mIsVendor. This flag is
     * kept only by setIsVendor, duplicate and the parcel methods.
     */
    private boolean mIsRemoved,mIsTried,mIsVendor,mIsFavorited;
    private boolean mIsDirty = false;
    private int mReviewCount;
    /**
     * Seconds since the epoch, as set by setIsFavorited.
     */
    private long mLikedTime;
    private int mSortOrder;

    /**
     * Filled by POILoader.loadModel or setSubTypeList. Pins built any other way leave it null.
     */
    private ArrayList<SubTypes> mSubTypesList;

    private String mMapPinWebsite;
    private String mBoothCode;
    private String mFacebookUrl;
    private String mInstagramUrl;
    private String mCommonUrl;
    private String mCommonUrlButtonText;
    private String mCommonUrlButtonColor;

    public SubTypes subType;
    private MapPinAddress mMapPinAddress;

    /**
     * Holds the MapIds JSON array as text, for example "[3,7]". The map queries below expand it
     * with SQLite's json_each.
     */
    private String mMapIds;

    public long getMapPinTypeId() {
        return mMapPinTypeId;
    }

    public void setMapPinTypeId(long mapPinTypeId) {
        mMapPinTypeId = mapPinTypeId;
    }

    public void setPriceRange (String priceRange) {
        mPriceRange = priceRange;
    }

    public void setSubTypeList (ArrayList<SubTypes> subTypesList) {
        mSubTypesList = subTypesList;
    }

    public ArrayList<SubTypes> getSubTypeList () {
        return mSubTypesList;
    }

    /**
     * Joins subtype names with ", " and adds no separator after the last one. For example, names
     * "Tacos" and "Vegan" give "Tacos, Vegan", and an empty list gives "". The list must be
     * non-null, which in practice means the pin came from loadModel or had setSubTypeList called.
     */
    public String getSubTypeListString () {
        String subTypesStr = "";
        for (int i = 0; i < mSubTypesList.size(); i++) {
            subTypesStr += mSubTypesList.get(i).getName();
            if (i != mSubTypesList.size()-1) {
                subTypesStr = subTypesStr + ", ";
            }
        }

        return subTypesStr;
    }

    /**
     * These has* checks treat null and empty strings the same, so a pin with an empty handle or
     * URL shows no link.
     */
    public boolean hasWebsite() {
        return mMapPinWebsite != null && mMapPinWebsite.length() > 0;
    }

    public boolean hasTwitter() {
        return mTwitterHandle != null && mTwitterHandle.length() > 0;
    }

    public boolean hasFacebook() {
        return mFacebookUrl != null && mFacebookUrl.length() > 0;
    }

    public boolean hasInstagram() {
        return mInstagramUrl != null && mInstagramUrl.length() > 0;
    }

    public boolean hasCommonButtonName() {
        return mCommonUrlButtonText != null && !mCommonUrlButtonText.isEmpty();
    }

    public boolean hasCommonButtonUrl() {
        return mCommonUrl != null && !mCommonUrl.isEmpty();
    }

    @Override
    public String getWebsite() {
        return mMapPinWebsite;
    }

    public double getAverageRating() {
        return mAverageRating;
    }

    public double getLatitude() {
        return mLat;
    }

    public void setLatitude(double latitude) {
        mLat = latitude;
    }

    public double getLongitude() {
        return mLong;
    }

    public void setLongitude(double longitude) {
        mLong = longitude;
    }

    @Override
    public long getMapPinCategoryId() {
        return mMapPinCategoryId;
    }

    public void setMapPinCategoryId(long mapPinCategoryId) {
        mMapPinCategoryId = mapPinCategoryId;
    }

    @Override
    public String getDescription() {
        return mMapPinDescription;
    }

    public void setDescription(String description) {
        mMapPinDescription = description;
    }

    public int getReviewCount() {
        return mReviewCount;
    }

    public long getLikedTime() {
        return mLikedTime;
    }

    public String getPriceRange() {
        return mPriceRange;
    }

    @Override
    public long getId() {
        return mMapPinId;
    }

    /**
     * Returns "" rather than null, so callers can use the result directly in text views. The image
     * URL getters below follow the same rule.
     */
    public String getLocation(){
        if (mMapPinCommonLocation != null) {
            return mMapPinCommonLocation;
        } else {
            return "";
        }
    }

    public void setLocation(String location) {
        mMapPinCommonLocation = location;
    }

    @Override
    public String getListViewImageUrl() {
        if(mListViewImageUrl != null){
            return mListViewImageUrl;
        }else{
            return "";
        }
    }

    public void setListViewImageUrl(String listViewImageUrl) {
        mListViewImageUrl = listViewImageUrl;
    }

    public String getMasterImageUrl() {
        if(mMasterImageUrl != null){
            return mMasterImageUrl;
        }else{
            return "";
        }
    }

    public String getSmallImageUrl() {
        if(mSmallImageUrl != null){
            return mSmallImageUrl;
        }else{
            return "";
        }
    }

    public String getOriginalImageUrl() {
        if(mOriginalImageUrl != null){
            return mOriginalImageUrl;
        }else{
            return "";
        }
    }

    public String getBigImageUrl() {
        if(mBigImageUrl != null){
            return mBigImageUrl;
        }else{
            return "";
        }
    }

    public String getTypeDisplayName() {
        return mMapPinTypeDisplayName;
    }

    public boolean isFavorited() {
        return mIsFavorited;
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    public boolean isTried() {
        return mIsTried;
    }

    /**
     * Never returns null. A missing name becomes the fixed placeholder "name not found", which
     * then also drives the discover title and the alphabetical sort.
     */
    @Override
    public String getName(){
        if (mMapPinName != null) {
            return mMapPinName;
        } else {
            return "name not found";
        }
    }

    public void setName(String name) {
        mMapPinName = name;
    }

    /**
     * Compares the display name to "Vendors" ignoring case, so "vendors" also matches. The display
     * name must be non-null.
     */
    public boolean isVendor() {
        return mMapPinTypeDisplayName.equalsIgnoreCase("Vendors");
    }

    public void setIsVendor(boolean isVendor) {
        mIsVendor = isVendor;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public long getPreferredMapId() {
        return mPreferredMapId;
    }

    public void setPreferredMapId(long preferredMapId) {
        mPreferredMapId = preferredMapId;
    }

    public String getMapIds() {
        return mMapIds;
    }

    public void setMapIds(String mapIds) {
        mMapIds = mapIds;
    }

    public String getBoothCode() {
        return mBoothCode;
    }

    public String getCommonUrl() {
        return mCommonUrl;
    }

    public String getCommonUrlButtonText() {
        return mCommonUrlButtonText;
    }

    public String getCommonUrlButtonColor() {
        return mCommonUrlButtonColor;
    }

    public void setId(long id) {
        mMapPinId = id;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    /**
     * Delegates to the loader, so the table name is defined in a single place.
     */
    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

    @Override
    public String getTwitter() {
        if(mTwitterHandle != null){
            return mTwitterHandle;
        }else{
            return "";
        }
    }

    @Override
    public ModelType getModelType() {
        return ModelType.POI;
    }

    /**
     * Fills the caller's ContentValues with one entry per column declared in getSqlCreateString.
     * Subtypes, price range, address, and the tried and vendor flags are not written. loadModel
     * rebuilds the first two from other tables when the row is read back. Boolean fields go
     * through ContentValues' Boolean overload.
     */
    @Override
    public ContentValues getContentValues(ContentValues vals) {
        vals.put(MAP_PIN_ID, mMapPinId);
        vals.put(MAP_PIN_TYPE_ID, mMapPinTypeId);
        vals.put(MAP_PIN_NAME, mMapPinName);
        vals.put(MAP_PIN_DESCRIPTION, mMapPinDescription);
        vals.put(LAT, mLat);
        vals.put(LONG, mLong);
        vals.put(MAP_PIN_COMMON_LOCATION, mMapPinCommonLocation);
        vals.put(IS_REMOVED, mIsRemoved);
        vals.put("IsFavorited", mIsFavorited);
        vals.put(BIG_IMAGE_URL, mBigImageUrl);
        vals.put(LISTVIEW_IMAGE_URL, mListViewImageUrl);
        vals.put("MasterImageUrl", mMasterImageUrl);
        vals.put("OriginalImageUrl", mOriginalImageUrl);
        vals.put("SmallImageUrl", mSmallImageUrl);
        vals.put(TWITTER_HANDLE, mTwitterHandle);
        vals.put(MAP_PIN_TYPE_DISPLAY_NAME, mMapPinTypeDisplayName);
        vals.put("ReviewCount", mReviewCount);
        vals.put(AVERAGE_RATING, mAverageRating);
        vals.put(MAP_PIN_WEBSITE, mMapPinWebsite);
        vals.put(BOOTH_CODE, mBoothCode);
        vals.put(FACEBOOK, mFacebookUrl);
        vals.put(INSTAGRAM, mInstagramUrl);
        vals.put("LikedTime", mLikedTime);
        vals.put("IsDirty", mIsDirty);
        vals.put(SORT_ORDER, mSortOrder);
        vals.put("MapPinCategoryId", mMapPinCategoryId);
        vals.put("PreferredMapId", mPreferredMapId);
        vals.put("MapIds", mMapIds);
        vals.put(COMMON_URL, mCommonUrl);
        vals.put(COMMON_URL_BUTTON_TEXT, mCommonUrlButtonText);
        vals.put(COMMON_URL_BUTTON_COLOR, mCommonUrlButtonColor);

        return vals;
    }


    /**
     * POI has no about text, audio links or video link. These ProfileModel methods return null
     * here, while getBio and getFood return an empty string.
     */
    @Override
    public String getAbout() {
        return null;
    }

    public String getBio() {
        return "";
    }

    @Override
    public String getFacebook() {
        if(mFacebookUrl != null){
            return mFacebookUrl;
        }else{
            return "";
        }
    }

    public String getFood() {
        return "";
    }

    @Override
    public String getInstagram() {
        if(mInstagramUrl != null){
            return mInstagramUrl;
        }else{
            return "";
        }
    }

    @Override
    public String getSoundcloud() {
        return null;
    }

    @Override
    public String getSpotify() {
        return null;
    }

    /**
     * getType returns a lower-case tag, while getModelName returns "POI".
     */
    @Override
    public String getType() {
        return "poi";
    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public String getModelName() {
        return "POI";
    }

    /**
     * Goes through getName, so the discover title falls back to the placeholder instead of null.
     */
    @Override
    public String getDiscoverTitle() {
        return getName();
    }

    @Override
    public String getAddress() {
        return null;
    }

    /**
     * Uses the big image URL, which is "" when absent.
     */
    @Override
    public String getDiscoverImageUrl() {
        return getBigImageUrl();
    }

    public String getSortName() {
        return getName();
    }

    /**
     * Counts this vendor's MenuItems rows that are on the user's menu or marked tried, and caches
     * the answer in mIsTried as a side effect. The column list does not affect the result, only
     * the row count does. SQLite column names are case-insensitive, so isUserTried matches
     * IsUserTried. The cursor is closed in the finally block even if getCount throws.
     */
    public boolean isVendorTried() {
        Database db = DatabaseFactory.getAppDatabase();
        Cursor cursor = db.query("MenuItems", new String[]{

                        "VendorId",
                        "IsUserMenu",
                        "IsUserTried"
                }, "VendorId=? AND (IsUserMenu=1 OR isUserTried=1)",
                new String[]{Long.toString(mMapPinId)}, null, null, null);

        try {
            mIsTried = cursor.getCount() > 0;

            return mIsTried;
        } finally {
            cursor.close();
          
        }
    }

    /**
     * Loops mReviewCount times rather than over the array length. An index past the array end
     * throws JSONException, which is swallowed, so that slot is skipped. For example, a count of 3
     * with a 2-element array stores 2 reviews, while a count of 2 with 5 elements stores only the
     * first 2.
     */
    public void persistReviews(double rating, JSONArray jsonArrayReview) {

        JSONObject jObjReview;
        for(int i = 0;i < mReviewCount;i++){
            try{
                jObjReview = jsonArrayReview.getJSONObject(i);
                loadReviews(mMapPinId,jObjReview);
            }catch(JSONException e) {
              //Intentionally blank
          }
        }
    }

    /**
     * Inserts one VendorReviews row, then updates the running totals of the reviewed menu item. It
     * reads the current ReviewCount and RatingTotal, adds 1 and the review's rating, and writes
     * them back. For example, 4 reviews totalling 17 plus a rating of 5 become 5 and 22. Missing
     * JSON keys read as 0 or "" through opt*.
     */
    private void loadReviews(long id, JSONObject reviewObj){
        ContentValues values = new ContentValues();
        values.put("VendorId", id);
        values.put("MenuItemId", reviewObj.optLong("MenuItemId"));
        values.put("ReviewDateTime", reviewObj.optLong("ReviewDateTime"));
        values.put("Rating", reviewObj.optLong("Rating"));
        values.put("Title", reviewObj.optString("Title"));
        values.put("ReviewText", reviewObj.optString("ReviewText"));
        values.put("IsDirty", false);

        Database db = DatabaseFactory.getAppDatabase();
        Cursor cursor = db.rawQuery("SELECT ReviewId FROM VendorReviews WHERE " + "VendorId=?",
                new String[]{String.valueOf(id)});
        db.insert("VendorReviews", values);
        long reviewCount = 0;
        long ratingTotal = 0;
        try {
            cursor.close();
            cursor = db.query("MenuItems", new String[]{"ReviewCount", "RatingTotal"}, "MenuItemId=?", new String[]{reviewObj.optString("MenuItemId")}, null, null, null);
            cursor.moveToFirst();

            // With no matching MenuItems row both totals stay 0, and the update below then matches
            // no row.
            if (!cursor.isAfterLast()) {
                reviewCount = cursor.getLong(cursor.getColumnIndex("ReviewCount"));
                ratingTotal = cursor.getLong(cursor.getColumnIndex("RatingTotal"));
            }
        } finally {
            cursor.close();
        }

        // The same ContentValues is reused. Clearing it keeps the insert columns out of the
        // MenuItems update.
        values.clear();
        values.put("ReviewCount", reviewCount + 1);
        values.put("RatingTotal", ratingTotal + reviewObj.optLong("Rating"));
        DatabaseFactory.getAppDatabase().update("MenuItems", values, "MenuItemId=?", new String[]{reviewObj.optString("MenuItemId")});
    }

    /**
     * Copies fields one by one. Strings are immutable, so sharing them is harmless. The subtype
     * list is the same ArrayList object, so changes to it show in both pins. Sort order and
     * address are not copied and stay at their defaults in the copy.
     */
    public POI duplicate(){
        POI poi = new POI();
        poi.mMapPinId = mMapPinId;
        poi.mMapPinTypeId = mMapPinTypeId;
        poi.mMapPinName = mMapPinName;
        poi.mMapPinDescription = mMapPinDescription;
        poi.mLat = mLat;
        poi.mLong = mLong;
        poi.mMapPinCommonLocation = mMapPinCommonLocation;
        poi.mIsRemoved = mIsRemoved;
        poi.mBigImageUrl = mBigImageUrl;
        poi.mListViewImageUrl = mListViewImageUrl;
        poi.mMasterImageUrl = mMasterImageUrl;
        poi.mOriginalImageUrl = mOriginalImageUrl;
        poi.mSmallImageUrl = mSmallImageUrl;
        poi.mTwitterHandle = mTwitterHandle;
        poi.mMapPinTypeDisplayName = mMapPinTypeDisplayName;
        poi.mIsDirty = mIsDirty;
        poi.mIsTried = mIsTried;
        poi.mIsVendor = mIsVendor;
        poi.mIsFavorited = mIsFavorited;
        poi.mAverageRating = mAverageRating;
        poi.mReviewCount = mReviewCount;
        poi.mPriceRange = mPriceRange;
        poi.mSubTypesList = mSubTypesList;
        poi.mMapPinWebsite = mMapPinWebsite;
        poi.mBoothCode = mBoothCode;
        poi.mFacebookUrl = mFacebookUrl;
        poi.mInstagramUrl = mInstagramUrl;
        poi.mLikedTime = mLikedTime;
        poi.mMapPinCategoryId = mMapPinCategoryId;
        poi.mPreferredMapId = mPreferredMapId;
        poi.mMapIds = mMapIds;
        poi.mCommonUrl = mCommonUrl;
        poi.mCommonUrlButtonText = mCommonUrlButtonText;
        poi.mCommonUrlButtonColor = mCommonUrlButtonColor;

        return poi;
    }

    /**
     * Resets ReviewCount and RatingTotal to zero for every menu item of the given vendor.
     */
    private void clearMenuItemRatings (long vendorId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ReviewCount", 0);
        contentValues.put("RatingTotal", 0);
        DatabaseFactory.getAppDatabase().update("MenuItems", contentValues, "VendorId=?", new String[]{Long.toString(vendorId)});
    }

    /**
     * Updates memory and the database in one call and stamps the like time in seconds even when
     * unfavoriting. The row is marked dirty so getAllDirtyMapPinItemIds lists it until clearDirty
     * runs. The update only changes an existing row: if none has this id, nothing is stored.
     */
    public void setIsFavorited(boolean isFavorited) {
        mIsDirty = true;
        mIsFavorited = isFavorited;
        mLikedTime = System.currentTimeMillis()/1000;

        ContentValues vals = new ContentValues();
        vals.put(MAP_PIN_ID, mMapPinId);
        vals.put("IsFavorited", isFavorited);
        vals.put("LikedTime", mLikedTime);
        vals.put("IsDirty", 1);

        Database db = DatabaseFactory.getAppDatabase();
        db.update("POI", vals, MAP_PIN_ID + "=" + mMapPinId);
    }

    /**
     * Builds a minimal pin holding only name, location, coordinates and id, with the vendor flag
     * set. All other fields keep their defaults.
     */
    public POI getMapPinModelEquivalent(){
        POI po = new POI();
        po.setName(this.mMapPinName);
        po.setLocation(this.mMapPinCommonLocation);
        po.setLongitude(this.mLong);
        po.setLatitude(this.mLat);
        po.setId(this.mMapPinId);
        po.setIsVendor(true);
        return po;
    }

    /**
     * Clears the flag both in memory and in the stored row, so later dirty-id queries no longer
     * return this pin.
     */
    public void clearDirty(){
        mIsDirty = false;

        ContentValues values = new ContentValues();
        values.put("IsDirty", 0);
        Database db = DatabaseFactory.getAppDatabase();
        db.update("POI", values, MAP_PIN_ID + "=" + mMapPinId);
    }

    public MapPinAddress getMapPinAddress(){
        return mMapPinAddress;
    }

    public void setMapPinAddress(MapPinAddress mapPinAddress) {
        mMapPinAddress = mapPinAddress;
    }

    /**
     * Builds a new LatLng on each call. Pins whose JSON had null coordinates give (0, 0).
     */
    public LatLng getLatLng(){
        return new LatLng(getLatitude(), getLongitude());
    }

    public POI(){ }

    /**
     * Only the id is set, and all other fields keep their defaults.
     */
    public POI(long pid) {
        mMapPinId = pid;
    }

    /**
     * Parses the whole object inside one try block. A missing required key stops parsing at that
     * point and the exception is only printed. For example, if "BoothCode" is absent, the id,
     * names, coordinates and location are set, but every field read after it keeps its default.
     * Keys checked with isNull may be absent or JSON null, since isNull is true for both.
     */
    public POI(String poif) {
        try {

            JSONObject jObj = new JSONObject(poif);
            mMapPinId = jObj.getLong(MAP_PIN_ID);
            mMapPinTypeId = jObj.getLong(MAP_PIN_TYPE_ID);
            mMapPinName = jObj.getString(MAP_PIN_NAME);
            mMapPinDescription = jObj.getString(MAP_PIN_DESCRIPTION);
            if ( jObj.isNull( LAT ) ) {
                mLat = 0;
            } else {
                mLat = jObj.getDouble( LAT );
            }

            if ( jObj.isNull( LONG )) {
                mLong = 0;
            } else {
                mLong = jObj.getDouble( LONG );
            }

            if ( jObj.isNull( MAP_PIN_COMMON_LOCATION )) {
                mMapPinCommonLocation = null;
            } else {
                mMapPinCommonLocation = jObj.getString(MAP_PIN_COMMON_LOCATION);
            }

            mBoothCode = jObj.getString(BOOTH_CODE);

            if ( jObj.isNull( IS_REMOVED )) {
                mIsRemoved = false;
            } else {
                mIsRemoved = jObj.getBoolean( IS_REMOVED );
            }

            if ( jObj.isNull( SORT_ORDER )) {
                mSortOrder = 0;
            } else {
                mSortOrder = jObj.getInt( SORT_ORDER );
            }

            mBigImageUrl = jObj.getString( BIG_IMAGE_URL );
            mListViewImageUrl = jObj.getString( LISTVIEW_IMAGE_URL );
            if ( jObj.isNull( TWITTER_HANDLE )) {
                mTwitterHandle = null;
            } else {
                mTwitterHandle = jObj.getString( TWITTER_HANDLE );
            }

            mMapPinWebsite = jObj.getString( MAP_PIN_WEBSITE );

            mInstagramUrl = jObj.getString( INSTAGRAM );
            mFacebookUrl = jObj.getString( FACEBOOK );

            mMapPinTypeDisplayName = jObj.getString(MAP_PIN_TYPE_DISPLAY_NAME);

            if ( jObj.isNull( NUMBER_OF_REVIEWS )) {
                mReviewCount = 0;
            } else {
                mReviewCount = jObj.getInt( NUMBER_OF_REVIEWS );
            }

            if ( jObj.isNull( AVERAGE_RATING )) {
                mAverageRating = 0;
            } else {
                mAverageRating = jObj.getDouble(AVERAGE_RATING);
            }

            // Links the nested address back to this pin by id.
            if ( ! jObj.isNull(MAP_PIN_ADDRESS) ) {
                mMapPinAddress = new MapPinAddress(jObj.getJSONObject(MAP_PIN_ADDRESS));
                mMapPinAddress.setMapPinId(mMapPinId);
            }

            if ( ! jObj.isNull("MapPinCategoryId") ) {
                mMapPinCategoryId = jObj.getLong("MapPinCategoryId");
            }

            if ( ! jObj.isNull("PreferredMapId") ) {
                mPreferredMapId = jObj.getLong("PreferredMapId");
            }

            // Stores the array's JSON text so the SQL json_each queries can expand it later.
            if ( ! jObj.isNull("MapIds") ) {
                mMapIds = jObj.getJSONArray("MapIds").toString();
            }

            mCommonUrl = jObj.getString(COMMON_URL);
            mCommonUrlButtonText = jObj.getString(COMMON_URL_BUTTON_TEXT);
            mCommonUrlButtonColor = jObj.getString(COMMON_URL_BUTTON_COLOR);

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Resolves each category name from the poi_excluded_categories string array to an id. A name
     * whose lookup throws is skipped after printing the trace, so the list can be shorter than the
     * resource array.
     */
    public static List<Long> getAllExcludedPOICategoryIds(final Context context) {
        String[] poiExcludedCategories = context.getResources().getStringArray(R.array.poi_excluded_categories);
        List<Long> poiExcludedCatIds = new ArrayList<>();
        for (int indexPoiExcCat = 0; indexPoiExcCat < poiExcludedCategories.length; indexPoiExcCat++) {
            try {
                long id = ModelQueries.getPOICategoryIdFromCategoryName(DatabaseFactory.getAppDatabase(),
                        poiExcludedCategories[indexPoiExcCat]);
                poiExcludedCatIds.add(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return poiExcludedCatIds;
    }

    /**
     * Returns ids of pins whose favorite state was changed by setIsFavorited and not yet cleared
     * by clearDirty.
     */
    public static List<Long> getAllDirtyMapPinItemIds(Database db){
        Cursor cursor = db.rawQuery("SELECT " + MAP_PIN_ID + " FROM POI WHERE IsDirty=1");
        List<Long> result = ModelQueries.convertCursorToIds(cursor);

        return result;
    }

    public static List<Long> getAllMapPinItemIdsFavorited (Database db){
        Cursor cursor = db.rawQuery("SELECT "+MAP_PIN_ID+" FROM POI WHERE IsFavorited=1");
        List<Long> result = ModelQueries.convertCursorToIds(cursor);

        return result;
    }

    /**
     * Works in two steps. It first collects the ids of pin types flagged reviewable, then asks
     * ModelQueries for the pins of those types.
     */
    public static List<Long> getAllReviewablePOIIds(Database db) {
        Cursor cursor = db.rawQuery("SELECT " + MAP_PIN_TYPE_ID + " FROM MapPinTypes WHERE IsReviewable=1");
        List<Long> typeIds = ModelQueries.convertCursorToIds(cursor);
        return ModelQueries.getAllPins(db, typeIds);
    }

    /**
     * Gets all POI categories for a map
     */
    public static List<Long> getAllPoiCategoriesForMap(long mapId, final Database db) {
        // json_each yields one row per MapIds entry equal to mapId, so each pin on the map
        // contributes its category once. Categories repeat, for example three pins in category 4
        // give [4, 4, 4]. Pins with NULL MapIds produce no rows. The map id is a long, so
        // concatenating it into the SQL yields a plain number.
        ArrayList<Long> result = new ArrayList<>();
        String rawQuery = "SELECT MapPinCategoryId FROM POI, json_each(MapIds) WHERE json_each.value = ";
        Cursor cursor = db.rawQuery(rawQuery + mapId);
        try {
            while(cursor.moveToNext()){
                result.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Only gets the essential information for searching
     */
    public static List<Searchable> getAllPoisForMap(long mapId, final Database db, final String poiCatSqlStatement) {
        // poiCatSqlStatement must be a SELECT returning MapPinId values, because it is spliced
        // into the IN clause as text. Only the columns needed for search are read. All other
        // fields of the returned pins stay at their defaults, and the subtype list stays null.
        List<Searchable> result = new ArrayList<Searchable>();

        String query = "SELECT " + MAP_PIN_ID + ", " + MAP_PIN_NAME + ", " + MAP_PIN_DESCRIPTION + ", " + LISTVIEW_IMAGE_URL + ", "
                + "MapPinCategoryId" +
                " FROM POI" +
                ", json_each(MapIds) WHERE json_each.value = " + mapId +
                " AND " + MAP_PIN_ID + " IN (" + poiCatSqlStatement + ")";

        Cursor cursor = db.rawQuery(query);
        try {
            while(cursor.moveToNext()) {
                // These indexes follow the column order of the SELECT above. Changing that column
                // list means renumbering these reads.
                long mapPinId = cursor.getLong(0);
                String mapPinName = cursor.getString(1);
                String mapPinDescription = cursor.getString(2);
                String thumbnail = cursor.getString(3);
                long mapPinCategoryId = cursor.getLong(4);

                POI poi = new POI();
                poi.setId(mapPinId);
                poi.setName(mapPinName);
                poi.setDescription(mapPinDescription);
                poi.setListViewImageUrl(thumbnail);
                poi.setMapPinCategoryId(mapPinCategoryId);
                result.add(poi);
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types written here must match POI(Parcel) exactly, since parcels carry no
        // field names. Subtypes and address are not written, so they are null after a round trip.
        dest.writeLong(mMapPinId);
        dest.writeLong(mMapPinId);
        dest.writeLong(mMapPinTypeId);
        dest.writeString(mMapPinName);
        dest.writeString(mMapPinDescription);
        dest.writeDouble(mLat);
        dest.writeDouble(mLong);
        dest.writeString(mMapPinCommonLocation);

        dest.writeInt(mIsRemoved ? 1 : 0);
        dest.writeString(mBigImageUrl);
        dest.writeString(mListViewImageUrl);
        dest.writeString(mMasterImageUrl);
        dest.writeString(mOriginalImageUrl);
        dest.writeString(mSmallImageUrl);
        dest.writeString(mTwitterHandle);
        dest.writeString(mFacebookUrl);
        dest.writeString(mInstagramUrl);
        dest.writeString(mMapPinTypeDisplayName);
        dest.writeString(mMapPinWebsite);
        dest.writeInt(mIsDirty ? 1 : 0);
        dest.writeInt(mIsTried ? 1 : 0);
        dest.writeInt(mIsVendor ? 1 : 0);
        dest.writeInt(mIsFavorited ? 1 : 0);
        dest.writeLong(mLikedTime);
        dest.writeDouble(mAverageRating);
        dest.writeInt(mReviewCount);
        dest.writeString(mPriceRange);
        dest.writeString(mBoothCode);
        dest.writeInt(mSortOrder);
        dest.writeLong(mMapPinCategoryId);
        dest.writeLong(mPreferredMapId);
        dest.writeString(mMapIds);
        dest.writeString(mCommonUrl);
        dest.writeString(mCommonUrlButtonText);
        dest.writeString(mCommonUrlButtonColor);
    }

    // Reads the fields in the order writeToParcel writes them; the id is written twice.
    public POI(Parcel source) {
        mMapPinId = source.readLong();
        mMapPinId = source.readLong();
        mMapPinTypeId = source.readLong();
        mMapPinName = source.readString();
        mMapPinDescription = source.readString();
        mLat = source.readDouble();
        mLong = source.readDouble();
        mMapPinCommonLocation = source.readString();
        // Booleans travel as 1 or 0 ints, so any other value reads back as false.
        mIsRemoved = source.readInt() == 1;
        mBigImageUrl = source.readString();
        mListViewImageUrl = source.readString();
        mMasterImageUrl = source.readString();
        mOriginalImageUrl = source.readString();
        mSmallImageUrl = source.readString();
        mTwitterHandle = source.readString();
        mFacebookUrl = source.readString();
        mInstagramUrl = source.readString();
        mMapPinTypeDisplayName = source.readString();
        mMapPinWebsite = source.readString();
        mIsDirty = source.readInt() == 1;
        mIsTried = source.readInt() == 1;
        mIsVendor = source.readInt() == 1;
        mIsFavorited = source.readInt() == 1;
        mLikedTime = source.readLong();
        mAverageRating = source.readDouble();
        mReviewCount = source.readInt();
        mPriceRange = source.readString();
        mBoothCode = source.readString();
        mSortOrder = source.readInt();
        mMapPinCategoryId = source.readLong();
        mPreferredMapId = source.readLong();
        mMapIds = source.readString();
        mCommonUrl = source.readString();
        mCommonUrlButtonText = source.readString();
        mCommonUrlButtonColor = source.readString();
    }
    /**
     * Maps between database rows and POI objects, declares the table schema, and registers the
     * JSON parser helpers. It also provides the id and full-row queries used by discover and
     * subtype screens.
     */
    public static class POILoader extends ModelLoader{

        public List<Long> loadAllSubtypeIds(Database db) {
            Cursor c = db.rawQuery("SELECT * FROM MapPinSubType");
            final List<Long> result = ModelQueries.convertCursorToIds(c);
            return result;
        }

        /**
         * Reads every column by name, so the cursor must include all POI columns, as SELECT POI.*
         * does. Each call also runs extra queries for the price range and subtypes. The cast
         * requires getSubTypesFromPOIId to return an ArrayList, or it throws ClassCastException.
         */
        @Override
        public Model loadModel(Cursor cursor) {
            POI result = new POI();

            result.mMapPinId = readLong(cursor,MAP_PIN_ID);
            result.mMapPinTypeId = readLong(cursor,MAP_PIN_TYPE_ID);
            result.mMapPinName = readString(cursor,MAP_PIN_NAME);
            result.mMapPinDescription = readString(cursor, MAP_PIN_DESCRIPTION);
            result.mLat = readDouble(cursor,LAT);
            result.mLong = readDouble(cursor,LONG);
            result.mMapPinCommonLocation = readString(cursor,MAP_PIN_COMMON_LOCATION);
            result.mIsRemoved = readBoolean(cursor, IS_REMOVED);
            result.mIsDirty = readBoolean(cursor, "IsDirty");
            result.mIsFavorited = readBoolean(cursor,"IsFavorited");

            result.mBigImageUrl = readString(cursor, BIG_IMAGE_URL);
            result.mListViewImageUrl = readString(cursor, LISTVIEW_IMAGE_URL);
            result.mMasterImageUrl = readString(cursor, "MasterImageUrl");
            result.mOriginalImageUrl = readString(cursor, "OriginalImageUrl");
            result.mSmallImageUrl = readString(cursor, "SmallImageUrl");

            result.mTwitterHandle = readString(cursor, TWITTER_HANDLE);
            result.mMapPinTypeDisplayName = readString(cursor, MAP_PIN_TYPE_DISPLAY_NAME);
            result.mAverageRating = readDouble(cursor, AVERAGE_RATING);
            result.mReviewCount = readInt(cursor, "ReviewCount");
            result.mMapPinWebsite = readString(cursor, MAP_PIN_WEBSITE);
            result.mBoothCode = readString(cursor, BOOTH_CODE);
            result.mFacebookUrl = readString(cursor, FACEBOOK);
            result.mInstagramUrl = readString(cursor, INSTAGRAM);
            result.mLikedTime = readLong(cursor, "LikedTime");
            result.mSortOrder = readInt(cursor, SORT_ORDER);
            result.mMapPinCategoryId = readLong(cursor, "MapPinCategoryId");
            result.mPreferredMapId = readLong(cursor, "PreferredMapId");
            result.mMapIds = readString(cursor, "MapIds");
            result.mCommonUrl = readString(cursor, COMMON_URL);
            result.mCommonUrlButtonText = readString(cursor, COMMON_URL_BUTTON_TEXT);
            result.mCommonUrlButtonColor = readString(cursor, COMMON_URL_BUTTON_COLOR);
            // The price range is built from the lowest and highest item prices loaded for this pin
            // id.
            MapPinItems.MapPinItemsLoader priceLoader = MapPinItems.LOADER;
            result.mPriceRange = MapPinItems.getPriceRange(priceLoader.loadPriceFrom(result.getId()),
                    priceLoader.loadPriceTo(result.getId()), true);

            Database db = DatabaseFactory.getAppDatabase();
            final List<SubTypes> subTypeList  = SubTypes.LOADER.getSubTypesFromPOIId(db, result.getId());
            result.setSubTypeList((ArrayList<SubTypes>) subTypeList);

            return result;
        }

        /**
         * Looks up pin ids in the MapPinSubType join table, then fetches each pin through
         * ModelCore. A pin that fails to load is left out after printing the trace.
         */
        public List<POI> loadPOIsFromSubtypeId(Database db, long poiSubtypeId) {
            Cursor subTypeCursor = db.rawQuery("SELECT MapPinId FROM MapPinSubType WHERE SubTypeId=?",
                    new String[]{String.valueOf(poiSubtypeId)});
            List<Long> poiIds = ModelQueries.convertCursorToIds(subTypeCursor);
            List<POI> poiList = new ArrayList<>();
            for (Long id : poiIds) {
                try {
                    POI poiSubtype = (POI) ModelCore.getCore().requestModel(ModelType.POI, id);
                    poiList.add(poiSubtype);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return poiList;
        }

        /**
         * Orders by rating first, then review count, then name. For example, two pins rated 4.5
         * with 10 and 3 reviews come out with the 10-review pin first. numberOfRecordsToPull
         * becomes the query's LIMIT. Without requiresBigImageUrl there is no WHERE clause and all
         * pins are candidates. Only NULL URLs are excluded, so an empty string still passes.
         */
        public List<POI> loadDiscoverHighestRatedVendors(String numberOfRecordsToPull, boolean requiresBigImageUrl){
            List<POI> poiCategory = new ArrayList<>();
            Database db = DatabaseFactory.getAppDatabase();
            String whereClause = null;
            if (requiresBigImageUrl) {
                whereClause = BIG_IMAGE_URL + " NOT NULL";
            }
            final Cursor cursor = db.query(getTableName(), new String[]{MAP_PIN_ID}, whereClause, null, null, null, AVERAGE_RATING + " DESC, ReviewCount DESC, " + MAP_PIN_NAME + " ASC", numberOfRecordsToPull);
            // Pins that ModelCore fails to load are silently dropped, so the list can be shorter
            // than the limit.
            if (cursor != null) {
                try {
                    int mapPinIdColumnIndex = cursor.getColumnIndex(MAP_PIN_ID);
                    while (cursor.moveToNext()) {
                        try {
                            POI pin = (POI) ModelCore.getCore().requestModel(
                                    getModelType(), cursor.getLong(mapPinIdColumnIndex));
                            poiCategory.add(pin);
                        } catch (Exception e) {
                            //Intentionally blank
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            return poiCategory;
        }

        /**
         * Parses full rows with loadModel rather than requesting each pin through ModelCore. The
         * cursor must therefore carry every POI column. A row that throws is left out, and the
         * cursor is always closed.
         */
        private List<POI> loadDiscoverPoisCursor(Cursor cursor) {
            List<POI> poiCategory = new ArrayList<>();
            if (cursor != null) {
                try {
                    int mapPinIdColumnIndex = cursor.getColumnIndex(MAP_PIN_ID);
                    while (cursor.moveToNext()) {
                        try {
                            POI pin = (POI) LOADER.loadModel(cursor);
                            poiCategory.add(pin);
                        }catch(Exception e){
                            cursor.getLong(mapPinIdColumnIndex);
                        }
                    }
                } finally {
                    cursor.close();

                }
            }

            return poiCategory;
        }

        /**
         * Joins POI with FeaturedMapPins and keeps full POI rows for loadDiscoverPoisCursor. If
         * isRandomOrder is true the rows are ordered by pin name, otherwise by the FeaturedMapPins
         * sort order. numberOfRecordsToPull is appended to the SQL as the LIMIT text.
         */
        public List<POI> loadDiscoverFeaturedVendors(String numberOfRecordsToPull, boolean isRandomOrder) {
            String subquery = "SELECT POI.* FROM POI IN"+
                    "NER JOIN FeaturedMapPins ON POI.MapPinId = FeaturedMapPins.MapPinId ";
            Database db = DatabaseFactory.getAppDatabase();
            Cursor cursor;
            if (isRandomOrder) {
                cursor = db.rawQuery(subquery + "ORDER BY POI.MapPinName ASC LIMIT " + numberOfRecordsToPull);
            } else {
                cursor = db.rawQuery(subquery + "ORDER BY FeaturedMapPins.SortOrder ASC LIMIT " + numberOfRecordsToPull);
            }
            return loadDiscoverPoisCursor(cursor);
        }

        public List<POI> loadDiscoverPOICategories(String numberOfRecordsToPull, boolean requiresBigImageUrl, int poiCategoryId){
            List<POI> poiCategory = new ArrayList<>();
            List<Long> ids = ModelQueries.getAllPOIIdsByCategory(DatabaseFactory.getAppDatabase(), poiCategoryId);

            for ( int i = 0; i < ids.size(); i++) {
                try {
                    POI pin = (POI) ModelCore.getCore().requestModel(getModelType(), ids.get(i));
                    // This condition keeps a pin when no big image is required, or when its big
                    // image URL is non-null.
                    if ((requiresBigImageUrl && pin.mBigImageUrl != null) || !requiresBigImageUrl) {
                        poiCategory.add(pin);
                    }
                } catch (Exception e) {
                    //Intentionally blank
                }
            }
            return poiCategory;
        }

        /**
         * Sorts the given list in place and returns the same list. String.compareTo is
         * case-sensitive, so "Zebra" sorts before "apple". Null names compare as the "name not
         * found" placeholder.
         */
        public List<POI> sortPoisAlphabetically (List<POI> pois) {
            Collections.sort(pois, new Comparator<POI>() {
                @Override
                public int compare(POI lhs, POI rhs) {
                    return (lhs.getName()).compareTo(rhs.getName());
                }
            });
            return pois;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType(){
            return ModelType.POI;
        }

        /**
         * Each call pairs a JSON key with a helper that names the column it fills. For most
         * entries the two names match. NumberOfReviews is the exception: its helper names the
         * ReviewCount column. MapIds is read as a long array, and SortOrder is read as a long.
         */
        private POILoader() {

            putParserHelper(MAP_PIN_ID, new JsonLongParser(MAP_PIN_ID));
            putParserHelper(MAP_PIN_TYPE_ID, new JsonLongParser(MAP_PIN_TYPE_ID));
            putParserHelper(MAP_PIN_NAME, new JsonStringParser(MAP_PIN_NAME));
            putParserHelper(MAP_PIN_DESCRIPTION, new JsonStringParser(MAP_PIN_DESCRIPTION));
            putParserHelper(LAT, new JsonDoubleParser(LAT));
            putParserHelper(LONG, new JsonDoubleParser(LONG));
            putParserHelper(MAP_PIN_COMMON_LOCATION, new JsonStringParser(MAP_PIN_COMMON_LOCATION));
            putParserHelper(IS_REMOVED, new JsonBooleanParser(IS_REMOVED));
            putParserHelper(BIG_IMAGE_URL, new JsonStringParser(BIG_IMAGE_URL));
            putParserHelper(LISTVIEW_IMAGE_URL, new JsonStringParser(LISTVIEW_IMAGE_URL));
            putParserHelper(TWITTER_HANDLE, new JsonStringParser(TWITTER_HANDLE));
            putParserHelper(MAP_PIN_TYPE_DISPLAY_NAME, new JsonStringParser(MAP_PIN_TYPE_DISPLAY_NAME));
            putParserHelper(NUMBER_OF_REVIEWS, new JsonStringParser("ReviewCount"));
            putParserHelper(AVERAGE_RATING, new JsonStringParser(AVERAGE_RATING));
            putParserHelper(MAP_PIN_WEBSITE, new JsonStringParser(MAP_PIN_WEBSITE));
            putParserHelper(BOOTH_CODE, new JsonStringParser(BOOTH_CODE));
            putParserHelper(FACEBOOK, new JsonStringParser(FACEBOOK));
            putParserHelper(INSTAGRAM, new JsonStringParser(INSTAGRAM));
            putParserHelper(SORT_ORDER, new JsonLongParser(SORT_ORDER));
            putParserHelper("MapPinCategoryId", new JsonLongParser("MapPinCategoryId"));
            putParserHelper("PreferredMapId", new JsonLongParser("PreferredMapId"));
            putParserHelper("MapIds", new JsonLongArrayParser("MapIds"));
            putParserHelper(COMMON_URL, new JsonStringParser(COMMON_URL));
            putParserHelper(COMMON_URL_BUTTON_TEXT, new JsonStringParser(COMMON_URL_BUTTON_TEXT));
            putParserHelper(COMMON_URL_BUTTON_COLOR, new JsonStringParser(COMMON_URL_BUTTON_COLOR));
        }

        @Override
        public String getTableName() {
            return "POI";
        }

        /**
         * IF NOT EXISTS keeps repeated calls from failing once the table exists. MapPinId as
         * INTEGER PRIMARY KEY makes it SQLite's rowid. Adding a column here also requires matching
         * entries in getContentValues, loadModel, the parser helpers and both parcel methods.
         */
        @Override
        public String getSqlCreateString() {
            final StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE IF NOT EXISTS POI(");
            builder.append(MAP_PIN_ID + " INTEGER PRIMARY KEY,");
            builder.append(MAP_PIN_TYPE_ID + " INTEGER,");
            builder.append(MAP_PIN_NAME + " TEXT,");
            builder.append(MAP_PIN_DESCRIPTION + " TEXT,");
            builder.append(LAT + " REAL,");
            builder.append(LONG + " REAL,");
            builder.append(MAP_PIN_COMMON_LOCATION + " TEXT,");
            builder.append(IS_REMOVED + " INTEGER,");
            builder.append("IsFavorited BOOLEAN,");
            builder.append(BIG_IMAGE_URL + " TEXT,");
            builder.append(LISTVIEW_IMAGE_URL + " TEXT,");
            builder.append("MasterImageUrl TEXT,");
            builder.append("OriginalImageUrl TEXT,");
            builder.append("SmallImageUrl TEXT,");
            builder.append(TWITTER_HANDLE + " TEXT,");
            builder.append(MAP_PIN_TYPE_DISPLAY_NAME + " TEXT,");
            builder.append("ReviewCount INTEGER,");
            builder.append(AVERAGE_RATING + " DOUBLE,");
            builder.append(MAP_PIN_WEBSITE + " TEXT, ");
            builder.append(BOOTH_CODE + " TEXT,");
            builder.append(FACEBOOK + " TEXT,");
            builder.append(INSTAGRAM + " TEXT,");
            builder.append("LikedTime TEXT,");
            builder.append("IsDirty BOOLEAN,");
            builder.append(SORT_ORDER + " INTEGER,");
            builder.append("MapPinCategoryId INTEGER,");
            builder.append("PreferredMapId INTEGER,");
            builder.append("MapIds TEXT,");
            builder.append(COMMON_URL + " TEXT,");
            builder.append(COMMON_URL_BUTTON_TEXT + " TEXT,");
            builder.append(COMMON_URL_BUTTON_COLOR + " TEXT)");


            return builder.toString();
        }

        @Override
        public String getIdColumnName() {
            return MAP_PIN_ID;
        }


        /**
         * Returns a fixed list of seven names. Arrays.asList gives a fixed-size list, so callers
         * cannot add to or remove from it.
         */
        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(new String[]{"POI","EatDrink","Vendors","Attractions","Essentials","VIP","Assistance"});
        }

    }

    /**
     * Android needs this static CREATOR to rebuild POI objects from parcels. It delegates to the
     * POI(Parcel) constructor.
     */
    public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {
        @Override
        public POI createFromParcel(Parcel source) {
            return new POI(source);
        }

        @Override
        public POI[] newArray(int size) {
            return new POI[size];
        }
    };
}
