/*
 * StageAddress holds one address row tied to a stage: street lines, city, state, country,
 * coordinates, a removed flag and an add date. An instance is filled either by the JSON
 * constructor or by StageAddressLoader.loadModel from a database Cursor, and getContentValues
 * writes the fields back out for storage. The static LOADER owns the table name, id column, JSON
 * parser helpers and CREATE TABLE statement, and the instance getTableName delegates to it.
 * createAddressLine1 and createAddressLine2 turn the stored fields into two display lines.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import app.broadcast.TextHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

public class StageAddress extends Model implements FestModel {

    /**
     * KEY_OBJECT_NAME is what the loader reports from getSupportedSubpackages and KEY_TABLE_NAME
     * is the SQL table name; they hold the same text but are used in different places, so changing
     * one does not change the other.
     */
    public static final String KEY_OBJECT_NAME = "Address";
    public static final String KEY_TABLE_NAME = "Address";

    /**
     * Each key is used as the JSON key, the cursor column name, the ContentValues key and the
     * column in the create statement, so renaming one affects all four paths at once.
     */
    public static final String KEY_StageId = "StageId";
    public static final String KEY_AddressId = "AddressId";
    public static final String KEY_AddressName = "AddressName";
    public static final String KEY_Address1 = "Address1";
    public static final String KEY_Address2 = "Address2";
    public static final String KEY_Address3 = "Address3";
    public static final String KEY_City = "City";
    public static final String KEY_Zip = "Zip";
    public static final String KEY_StateId = "StateId";
    public static final String KEY_StateAbbr = "StateAbbr";
    public static final String KEY_StateName = "StateName";
    public static final String KEY_CountryId = "CountryId";
    public static final String KEY_CountryAbbr = "CountryAbbr";
    public static final String KEY_CountryName = "CountryName";
    public static final String KEY_Lat = "Lat";
    public static final String KEY_Long = "Long";
    public static final String KEY_IsRemoved = "IsRemoved";
    public static final String KEY_AddDate = "AddDate";

    /**
     * These three columns exist only in the CREATE TABLE string; no field, parser helper or
     * ContentValues entry uses them.
     */
    public static final String KEY_ExtraA = "ExtraA";
    public static final String KEY_ExtraB = "ExtraB";
    public static final String KEY_ExtraC = "ExtraC";

    public static final ModelLoader LOADER = new StageAddressLoader();
    public static Long PARENT_ID;

    /**
     * mStageId is set only by loadModel or setStageId; the JSON constructor never reads StageId,
     * so a JSON-built instance keeps 0 here.
     */
    private long mStageId;
    private long mAddressId;
    private String mAddressName;
    private String mAddress1;
    private String mAddress2;
    private String mAddress3;
    private String mCity;
    private String mZip;
    private long mStateId;
    private String mStateAbbr;
    private String mStateName;
    private long mCountryId;
    private String mCountryAbbr;
    private String mCountryName;
    private double mLat;
    private double mLong;
    private boolean mIsRemoved;
    private long mAddDate;

    public StageAddress() {
    }

    /* CUSTOM MODEL FUNCTIONS */

    public String createAddressLine1() {
        // Each line joins only if the one before it was present: Address2 is used only when
        // Address1 is non-null, and Address3 only when Address2 is also non-null. With Address1
        // "12 Main", Address2 null and Address3 "Suite 4", the result is built from Address1
        // alone. When Address1 is null the empty string is returned.
        String addArr = "";
        if (mAddress1 != null) {
            addArr = TextHelper.newBuilder(addArr).append(mAddress1).toString();

            if (mAddress2 != null) {
                addArr = TextHelper.newBuilderPair(addArr, ", ").append(mAddress2).toString();

                if (mAddress3 != null) {
                    addArr = TextHelper.newBuilderPair(addArr, ", ").append(mAddress3).toString();
                }

            }
        }
        return addArr;
    }

    public String createAddressLine2() {
        String addArr = "";
        if (mCity != null) {
            addArr = TextHelper.newBuilder(addArr).append(mCity).toString();
        }
        if (mStateName != null) {
            addArr = TextHelper.newBuilderPair(addArr, ", ").append(mStateName).toString();
        }
        if (mZip != null) {
            addArr = TextHelper.newBuilderPair(addArr, " ").append(mZip).toString();
        }

        return addArr;
    }


    /* GETTERS AND SETTERS */

    public long getAddDate() {
        return mAddDate;
    }

    public String getAddress1() {
        return mAddress1;
    }

    public String getAddress2() {
        return mAddress2;
    }

    public String getAddress3() {
        return mAddress3;
    }

    public long getAddressId() {
        return mAddressId;
    }

    public String getAddressName() {
        return mAddressName;
    }

    public String getCity() {
        return mCity;
    }

    @Override
    public ContentValues getContentValues(ContentValues cv) {

        // Writes every mapped field into the caller's ContentValues, which must be non-null, and
        // returns that same object. The Extra columns are never written. Null strings are put
        // as-is.
        cv.put(KEY_AddDate, this.mAddDate);
        cv.put(KEY_Address1, this.mAddress1);
        cv.put(KEY_Address2, this.mAddress2);
        cv.put(KEY_Address3, this.mAddress3);
        cv.put(KEY_AddressId, this.mAddressId);
        cv.put(KEY_AddressName, this.mAddressName);
        cv.put(KEY_City, this.mCity);
        cv.put(KEY_CountryAbbr, this.mCountryAbbr);
        cv.put(KEY_CountryId, this.mCountryId);
        cv.put(KEY_CountryName, this.mCountryName);
        cv.put(KEY_IsRemoved, this.mIsRemoved);
        cv.put(KEY_Lat, this.mLat);
        cv.put(KEY_Long, this.mLong);
        cv.put(KEY_StageId, this.mStageId);
        cv.put(KEY_StateAbbr, this.mStateAbbr);
        cv.put(KEY_StateId, this.mStateId);
        cv.put(KEY_StateName, this.mStateName);
        cv.put(KEY_Zip, this.mZip);

        return cv;
    }

    public String getCountryAbbr() {
        return mCountryAbbr;
    }

    public long getCountryId() {
        return mCountryId;
    }

    public String getCountryName() {
        return mCountryName;
    }

    @Override
    public long getId() {
        // The model's identity is AddressId, which matches getIdColumnName, not StageId.
        return this.mAddressId;
    }

    public double getLat() {
        return mLat;
    }

    public double getLong() {
        return mLong;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.STAGE_ADDRESS;
    }

    @Override
    public String getModelName() {
        // The model name differs from the table and object name, which are both "Address".
        return "StageAddress";
    }

    public long getStageId() {
        return mStageId;
    }

    public String getStateAbbr() {
        return mStateAbbr;
    }

    public long getStateId() {
        return mStateId;
    }

    public String getStateName() {
        return mStateName;
    }

    @Override
    public String getTableName() {
        return LOADER.getTableName();
    }

    public String getZip() {
        return mZip;
    }

    public boolean isIsRemoved() {
        return mIsRemoved;
    }

    public void setAddDate(long addDate) {
        this.mAddDate = addDate;
    }

    public void setAddress1(String val) {
        this.mAddress1 = val;
    }

    public void setAddress2(String val) {
        this.mAddress2 = val;
    }

    public void setAddress3(String val) {
        this.mAddress3 = val;
    }

    public void setAddressId(long addressId) {
        this.mAddressId = addressId;
    }

    public void setAddressName(String addressName) {
        this.mAddressName = addressName;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public void setCountryAbbr(String countryAbbr) {
        this.mCountryAbbr = countryAbbr;
    }

    public void setCountryId(long countryId) {
        this.mCountryId = countryId;
    }

    public void setCountryName(String countryName) {
        this.mCountryName = countryName;
    }

    public void setIsRemoved(boolean val) {
        this.mIsRemoved = val;
    }

    public void setLat(double lat) {
        this.mLat = lat;
    }

    public void setLong(double l) {
        this.mLong = l;
    }

    public void setStageId(long stageId) {
        this.mStageId = stageId;
    }

    public void setStateAbbr(String stateAbbr) {
        this.mStateAbbr = stateAbbr;
    }

    public void setStateId(long stateId) {
        this.mStateId = stateId;
    }

    public void setStateName(String stateName) {
        this.mStateName = stateName;
    }

    public void setZip(String zip) {
        this.mZip = zip;
    }

    /**
     * Missing keys make getLong/getString throw. The catch then only prints the error, so the
     * object stays partly filled. Fields read before the failing key keep their values and later
     * ones keep their defaults. For example, if Zip is absent, AddressId through City are set,
     * while Zip and every field after it stay null, 0 or false.
     */
    public StageAddress(JSONObject json) {
        try {
            this.mAddressId = json.getLong(KEY_AddressId);
            this.mAddressName = json.getString(KEY_AddressName);
            // JSON null becomes Java null here, which createAddressLine1 relies on to stop joining
            // lines.
            this.mAddress1 = json.isNull(KEY_Address1) ? null : json.getString(KEY_Address1);
            this.mAddress2 = json.isNull(KEY_Address2) ? null : json.getString(KEY_Address2);
            this.mAddress3 = json.isNull(KEY_Address3) ? null : json.getString(KEY_Address3);
            this.mCity = json.getString(KEY_City);
            this.mZip = json.getString(KEY_Zip);
            this.mStateId = json.getLong(KEY_StateId);
            this.mStateAbbr = json.getString(KEY_StateAbbr);
            this.mStateName = json.getString(KEY_StateName);
            this.mCountryId = json.getLong(KEY_CountryId);
            this.mCountryAbbr = json.getString(KEY_CountryAbbr);
            this.mCountryName = json.getString(KEY_CountryName);

            // A null or absent coordinate becomes 0, so 0 cannot be told apart from a real zero
            // latitude or longitude.
            if (json.isNull(KEY_Lat)) {
                this.mLat = 0;
            } else {
                this.mLat = json.getDouble(KEY_Lat);
            }
            if (json.isNull(KEY_Long)) {
                this.mLong = 0;
            } else {
                this.mLong = json.getDouble(KEY_Long);
            }

            // A null removed flag means not removed, and a null add date becomes 0.
            if (json.isNull(KEY_IsRemoved)) {
                this.mIsRemoved = false;
            } else {
                this.mIsRemoved = json.getBoolean(KEY_IsRemoved);
            }

            if (json.isNull(KEY_AddDate)) {
                this.mAddDate = 0L;
            } else {
                this.mAddDate = json.getLong(KEY_AddDate);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a typed JSON parser for each mapped key (long for ids and the date, double for
     * coordinates, boolean for IsRemoved, string otherwise), matching the column types in
     * getSqlCreateString. The Extra columns get no parser.
     */
    public static class StageAddressLoader extends ModelLoader {

        public StageAddressLoader() {
            putParserHelper(KEY_StageId, new JsonLongParser(KEY_StageId));
            putParserHelper(KEY_AddressId, new JsonLongParser(KEY_AddressId));
            putParserHelper(KEY_AddressName, new JsonStringParser(KEY_AddressName));
            putParserHelper(KEY_Address1, new JsonStringParser(KEY_Address1));
            putParserHelper(KEY_Address2, new JsonStringParser(KEY_Address2));
            putParserHelper(KEY_Address3, new JsonStringParser(KEY_Address3));
            putParserHelper(KEY_City, new JsonStringParser(KEY_City));
            putParserHelper(KEY_Zip, new JsonStringParser(KEY_Zip));
            putParserHelper(KEY_StateId, new JsonLongParser(KEY_StateId));
            putParserHelper(KEY_StateAbbr, new JsonStringParser(KEY_StateAbbr));
            putParserHelper(KEY_StateName, new JsonStringParser(KEY_StateName));
            putParserHelper(KEY_CountryId, new JsonLongParser(KEY_CountryId));
            putParserHelper(KEY_CountryAbbr, new JsonStringParser(KEY_CountryAbbr));
            putParserHelper(KEY_CountryName, new JsonStringParser(KEY_CountryName));
            putParserHelper(KEY_Lat, new JsonDoubleParser(KEY_Lat));
            putParserHelper(KEY_Long, new JsonDoubleParser(KEY_Long));
            putParserHelper(KEY_IsRemoved, new JsonBooleanParser(KEY_IsRemoved));
            putParserHelper(KEY_AddDate, new JsonLongParser(KEY_AddDate));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.STAGE_ADDRESS;
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(new String[]{KEY_OBJECT_NAME});
        }

        @Override
        public Model loadModel(Cursor cursor) {

            // Reads each named column through the ModelLoader helpers and sets the private fields
            // directly. The cursor is never moved here, so it must already be on the wanted row.
            StageAddress stageAddress = new StageAddress();

            stageAddress.mStageId = readLong(cursor, KEY_StageId);
            stageAddress.mAddressId = readLong(cursor, KEY_AddressId);
            stageAddress.mAddressName = readString(cursor, KEY_AddressName);
            stageAddress.mAddress1 = readString(cursor, KEY_Address1);
            stageAddress.mAddress2 = readString(cursor, KEY_Address2);
            stageAddress.mAddress3 = readString(cursor, KEY_Address3);
            stageAddress.mCity = readString(cursor, KEY_City);
            stageAddress.mZip = readString(cursor, KEY_Zip);
            stageAddress.mStateId = readLong(cursor, KEY_StateId);
            stageAddress.mStateAbbr = readString(cursor, KEY_StateAbbr);
            stageAddress.mStateName = readString(cursor, KEY_StateName);
            stageAddress.mCountryId = readLong(cursor, KEY_CountryId);
            stageAddress.mCountryAbbr = readString(cursor, KEY_CountryAbbr);
            stageAddress.mCountryName = readString(cursor, KEY_CountryName);
            stageAddress.mLat = readDouble(cursor, KEY_Lat);
            stageAddress.mLong = readDouble(cursor, KEY_Long);
            stageAddress.mIsRemoved = readBoolean(cursor, KEY_IsRemoved);
            stageAddress.mAddDate = readLong(cursor, KEY_AddDate);

            return stageAddress;
        }

        @Override
        public String getIdColumnName() {
            return KEY_AddressId;
        }

        @Override
        public String getSqlCreateString() {

            // The appendStrings calls are chained so that each call starts with the type of the
            // column named at the end of the previous call. For example, the builder ends with
            // "StageId", and the next call begins with " INTEGER,". Lat and Long are REAL,
            // IsRemoved is INTEGER, ExtraA and ExtraB are INTEGER, and ExtraC is TEXT, closing the
            // statement with ")". Reordering any argument shifts a type onto the wrong column.
            StringBuilder builder = TextHelper.newBuilder("CREATE TABLE IF NOT EXISTS ");
            builder.append(getTableName()).append("(").append(getIdColumnName()).append(" INTEGER PRIMARY KEY,");
            builder.append(KEY_StageId);
            TextHelper.appendStrings(builder, " INTEGER,", KEY_AddressName, " TEXT,", KEY_Address1);
            TextHelper.appendStrings(builder, " TEXT,", KEY_Address2, " TEXT,", KEY_Address3);
            TextHelper.appendStrings(builder, " TEXT,", KEY_City, " TEXT,", KEY_Zip);
            TextHelper.appendStrings(builder, " TEXT,", KEY_StateId, " INTEGER,", KEY_StateAbbr);
            TextHelper.appendStrings(builder, " TEXT,", KEY_StateName, " TEXT,", KEY_CountryId);
            TextHelper.appendStrings(builder, " INTEGER,", KEY_CountryAbbr, " TEXT,", KEY_CountryName);
            TextHelper.appendStrings(builder, " TEXT,", KEY_Lat, " REAL,", KEY_Long);
            TextHelper.appendStrings(builder, " REAL,", KEY_IsRemoved, " INTEGER,", KEY_AddDate);
            TextHelper.appendStrings(builder, " INTEGER,", KEY_ExtraA, " INTEGER,", KEY_ExtraB);
            return TextHelper.appendThreeStrings(builder, " INTEGER,", KEY_ExtraC, " TEXT)");
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // Returns null, so callers of getTableHashMap must handle a null map for this model.
            return null;
        }


    }
}
