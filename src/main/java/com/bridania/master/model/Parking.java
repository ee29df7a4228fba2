/*
 * Holds one parking location and converts it between a JSON string (String constructor), a row of
 * the Parking table (ParkingModelLoader.loadModel) and ContentValues (getContentValues), all
 * addressed by the same column-name constants. It implements ProfileModel so a parking lot can be
 * shown through the same getters as other profiles. The description serves as the about text, the
 * type is "parking", and the address, social and web link getters return null. ParkingModelLoader
 * declares the 14-column schema and registers a JSON parser helper for each column, and LOADER
 * holds one instance of it.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

public class Parking extends Model implements ProfileModel {

    private static final String TAG = "Parking";

    public static final String PARKING_ID = "ParkingId";
    public static final String NAME = "ParkingName";
    public static final String DESCRIPTION = "ParkingDescription";
    public static final String LOC_DES = "GeneralLocation";
    public static final String LAT = "Lat";
    public static final String LON = "Long";
    public static final String IS_ACTIVE = "IsActive";
    public static final String PARKING_SPACES_TOTAL = "NoOfParkingSpaces";
    public static final String PARKING_SPACES_AVAILABLE = "AvailableNoOfParkingSpaces";
    public static final String IS_ADA = "IsADA";
    public static final String STATUS = "ParkingStatus";

    public static final String TYPE_ID = "ParkingTypeId";
    /**
     * MapIds arrives as a JSON array but is kept as its text form in a TEXT column.
     */
    public static final String MAP_IDS = "MapIds";
    public static final String PREFERRED_MAP_ID = "PreferredMapId";

    public static final String TABLE_NAME = "Parking";

    private long mId;
    private String mName;
    private String mDescription;
    private String mLocationDescription;
    private double mLat;
    private double mLon;
    /**
     * Space counts are filled only by loadModel; the JSON constructor does not read them, so a
     * Parking parsed from JSON writes 0 for both counts in getContentValues.
     */
    private long mSpacesTotal;
    private long mSpacesAvailable;
    private boolean mIsActive;
    private boolean mIsADA;
    private String mStatus;
    private long mTypeId;
    private String mMapIds;
    /**
     * Stays 0 when the JSON value is null or missing.
     */
    private long mPreferredMapId;

    public Parking() {
    }

    public ContentValues getContentValues(){

        // Builds a new ContentValues on each call with one entry per column of getSqlCreateString,
        // 14 in all; the two flags go in as Boolean values for INTEGER columns.
        ContentValues values = new ContentValues();
        values.put(PARKING_ID, mId);
        values.put(NAME, mName);
        values.put(DESCRIPTION, mDescription);
        values.put(LOC_DES, mLocationDescription);
        values.put(LAT, mLat);
        values.put(LON, mLon);
        values.put(IS_ACTIVE, mIsActive);
        values.put(PARKING_SPACES_AVAILABLE, mSpacesAvailable);
        values.put(PARKING_SPACES_TOTAL, mSpacesTotal);
        values.put(IS_ADA, mIsADA);
        values.put(STATUS, mStatus);
        values.put(TYPE_ID, mTypeId);
        values.put(MAP_IDS, mMapIds);
        values.put(PREFERRED_MAP_ID, mPreferredMapId);

        return values;

    }

    @Override
    public String getAbout() {
        return getDescription();
    }

    @Override
    public String getAddress() {
        // Parking has no postal address, and this getter and the social and web link getters
        // return null, so profile code reading them must handle null.
        return null;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getFacebook() {
        return null;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public String getInstagram() {
        return null;
    }

    public double getLat() {
        return mLat;
    }

    public String getLocation() {
        return mLocationDescription;
    }

    public double getLon() {
        return mLon;
    }

    public String getMapIds() {
        return mMapIds;
    }

    @Override
    public ModelType getModelType() {
        // Delegates to the loader, giving ModelType.PARKING.
        return LOADER.getModelType();
    }

    @Override
    public String getName() {
        return mName;
    }

    public long getPreferredMapId() {
        return mPreferredMapId;
    }

    @Override
    public String getSoundcloud() {
        return null;
    }

    @Override
    public String getSpotify() {
        return null;
    }

    public String getStatus() {
        return mStatus;
    }

    public long getTypeId() {
        return mTypeId;
    }

    @Override
    public String getTwitter() {
        return null;
    }

    @Override
    public String getType() {
        // Fixed type string reported through ProfileModel.
        return "parking";
    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public String getWebsite() {
        return null;
    }

    public void setMapIds(String ids) {
        mMapIds = ids;
    }

    public void setPreferredMapId(long id) {
        mPreferredMapId = id;
    }

    public Parking(String json) {
        try {
            // Keys are read in order; a missing required key or a wrong type throws, the catch
            // below prints it, and every field after that point keeps its default of 0, false or
            // null. For example, JSON lacking IsADA keeps the id through IsActive but leaves
            // status null and type id 0.
            JSONObject jsonObject = new JSONObject(json);
            this.mId = jsonObject.getLong(PARKING_ID);
            this.mName = jsonObject.getString(NAME);
            this.mDescription = jsonObject.getString(DESCRIPTION);
            this.mLocationDescription = jsonObject.getString(LOC_DES);
            this.mLat = jsonObject.getDouble(LAT);
            this.mLon = jsonObject.getDouble(LON);
            // The optional keys assign only when present and non-null; otherwise mPreferredMapId
            // stays 0 and mMapIds stays null.
            if (!jsonObject.isNull(PREFERRED_MAP_ID)) this.mPreferredMapId = jsonObject.getLong(PREFERRED_MAP_ID);
            // The array is kept as its JSON text, so [4,7] becomes the string "[4,7]", which is
            // the form the MAP_IDS TEXT column and getMapIds carry.
            if (!jsonObject.isNull(MAP_IDS)) this.mMapIds = jsonObject.getJSONArray(MAP_IDS).toString();
            this.mIsActive = jsonObject.getBoolean(IS_ACTIVE);
            this.mIsADA = jsonObject.getBoolean(IS_ADA);
            this.mStatus = jsonObject.getString(STATUS);
            this.mTypeId = jsonObject.getLong(TYPE_ID);
        } catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Creates a Parking carrying only its id; every other field keeps its default.
     */
    public Parking(long id) {
        this.mId = id;
    }


    /**
     * Shared loader instance, also used by getModelType.
     */
    public static ModelLoader LOADER = new ParkingModelLoader();

    public static class ParkingModelLoader extends ModelLoader {

        public ParkingModelLoader() {

            // One parser helper per column, 14 in all, keyed by the same constants as the schema;
            // MAP_IDS gets the long-array parser while the column and loadModel treat it as text.
            putParserHelper(PARKING_ID, new JsonLongParser(PARKING_ID));
            putParserHelper(NAME, new JsonStringParser(NAME));
            putParserHelper(DESCRIPTION, new JsonStringParser(DESCRIPTION));
            putParserHelper(LOC_DES, new JsonStringParser(LOC_DES));
            putParserHelper(LAT, new JsonDoubleParser(LAT));
            putParserHelper(LON, new JsonDoubleParser(LON));
            putParserHelper(IS_ACTIVE, new JsonBooleanParser(IS_ACTIVE));
            putParserHelper(PARKING_SPACES_TOTAL, new JsonLongParser(PARKING_SPACES_TOTAL));
            putParserHelper(PARKING_SPACES_AVAILABLE, new JsonLongParser(PARKING_SPACES_AVAILABLE));
            putParserHelper(IS_ADA, new JsonBooleanParser(IS_ADA));
            putParserHelper(STATUS, new JsonStringParser(STATUS));
            putParserHelper(TYPE_ID, new JsonLongParser(TYPE_ID));
            putParserHelper(MAP_IDS, new JsonLongArrayParser(MAP_IDS));
            putParserHelper(PREFERRED_MAP_ID, new JsonLongParser(PREFERRED_MAP_ID));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PARKING;
        }

        @Override
        public String getSqlCreateString() {
            StringBuilder sB = new StringBuilder();
            // IF NOT EXISTS keeps repeated calls harmless; lat and lon are REAL, and the IsActive
            // and IsADA flags are stored as INTEGER.
            sB.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
            sB.append(PARKING_ID).append(" INTEGER PRIMARY KEY,");
            sB.append(NAME).append(" TEXT,");
            sB.append(DESCRIPTION).append(" TEXT,");
            sB.append(LOC_DES).append(" TEXT,");
            sB.append(LAT).append(" REAL,");
            sB.append(LON).append(" REAL,");
            sB.append(IS_ACTIVE).append(" INTEGER,");
            sB.append(PARKING_SPACES_TOTAL).append(" INTEGER,");
            sB.append(PARKING_SPACES_AVAILABLE).append(" INTEGER,");
            sB.append(IS_ADA).append(" INTEGER,");
            sB.append(STATUS).append(" STRING,");
            sB.append(TYPE_ID).append(" INTEGER,");
            sB.append(MAP_IDS).append(" TEXT,");
            sB.append(PREFERRED_MAP_ID).append(" INTEGER");
            sB.append(")");

            return sB.toString();
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(TABLE_NAME);
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // Always throws, so this loader cannot supply a table map to any caller.
            throw new UnsupportedOperationException();
        }

        @Override
        public Model loadModel(Cursor cursor) {
            Parking parking = new Parking();
            // Reads every column by name, including the space counts that the JSON constructor
            // leaves unset.
            parking.mId = this.readLong(cursor, PARKING_ID);
            parking.mName = this.readString(cursor, NAME);
            parking.mDescription = this.readString(cursor, DESCRIPTION);
            parking.mLocationDescription = this.readString(cursor, LOC_DES);
            parking.mLat = this.readDouble(cursor, LAT);
            parking.mLon = this.readDouble(cursor, LON);
            parking.mIsActive = this.readBoolean(cursor, IS_ACTIVE);
            parking.mSpacesTotal = this.readLong(cursor, PARKING_SPACES_TOTAL);
            parking.mSpacesAvailable = this.readLong(cursor, PARKING_SPACES_AVAILABLE);
            parking.mIsADA = this.readBoolean(cursor, IS_ADA);
            parking.mStatus = this.readString(cursor, STATUS);
            parking.mTypeId = this.readLong(cursor, TYPE_ID);
            parking.mMapIds = this.readString(cursor, MAP_IDS);
            parking.mPreferredMapId = this.readLong(cursor, PREFERRED_MAP_ID);

            return parking;
        }

        @Override
        public String getIdColumnName() {
            return PARKING_ID;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }
}
