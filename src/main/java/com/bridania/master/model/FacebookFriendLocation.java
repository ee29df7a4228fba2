/*
 * Keeps a friend's last known position (coordinates, name, profile URL, update time) as a row of
 * the FacebookFriendLocation table. The nested loader builds instances from cursor rows through
 * the public setters, and getContentValues turns an instance back into column-keyed ContentValues
 * for writing. Unlike the other loaders in these files, its constructor registers no JSON parser
 * helpers. Both directions use the KEY_ constants, so the schema, reads and writes share one set
 * of column names.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FacebookFriendLocation extends Model {

	private long mId;
	/**
	 * Kept as TEXT and separate from the numeric row id in mId.
	 */
	private String mFacebookId;
	private String mName;
	private String mProfileUrl;
	private double mLatitude;
	private double mLongitude;
	/**
	 * Stored as a long in an INTEGER column; its unit is whatever the writer supplies.
	 */
	private long mUpdatedAt;

    public static class FacebookFriendLocationLoader extends ModelLoader {

        @Override
        public ModelType getModelType(){
            return ModelType.FACEBOOK_FRIEND_LOCATION;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("FacebookFriendLocation");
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
        public String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public Model loadModel(final Cursor cursor) {

            FacebookFriendLocation facebookFriendLocation = new FacebookFriendLocation();

            // Goes through the public setters, so a loaded row and a hand-built instance are
            // filled by the same methods.
            facebookFriendLocation.setId(readLong(cursor, KEY_ID));
            facebookFriendLocation.setFacebookId(readString(cursor, KEY_FACEBOOK_ID));
            facebookFriendLocation.setName(readString(cursor, KEY_NAME));
            facebookFriendLocation.setProfileUrl(readString(cursor, KEY_PROFILE_URL));
            facebookFriendLocation.setLatitude(readDouble(cursor, KEY_LATITUDE));
            facebookFriendLocation.setLongitude(readDouble(cursor, KEY_LONGITUDE));
            facebookFriendLocation.setUpdatedAt(readLong(cursor, KEY_UPDATED_AT));
            return facebookFriendLocation;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + FacebookFriendLocation.KEY_TABLE_NAME + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    KEY_FACEBOOK_ID + " TEXT," +
                    KEY_NAME + " TEXT," +
                    KEY_PROFILE_URL + " TEXT," +
                    KEY_LATITUDE + " REAL," +
                    KEY_LONGITUDE + " REAL," +
                    KEY_UPDATED_AT + " INTEGER" +
                    ")";
        }

        private FacebookFriendLocationLoader() {
        }
    }

    public static final ModelLoader LOADER = new FacebookFriendLocationLoader();


	/**
	 * Every field is put under its column name, including the id, so the values name one specific
	 * row; unset strings are put as null and unset numbers as 0.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		
		values.put(KEY_ID, mId);
		values.put(KEY_FACEBOOK_ID, mFacebookId);
		values.put(KEY_NAME, mName);
		values.put(KEY_PROFILE_URL, mProfileUrl);
		values.put(KEY_LATITUDE, mLatitude);
		values.put(KEY_LONGITUDE, mLongitude);
		values.put(KEY_UPDATED_AT, mUpdatedAt);
		
		return values;
	}

	public String getFacebookId() {
		return mFacebookId;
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

	@Override
	public ModelType getModelType() {
		return ModelType.FACEBOOK_FRIEND_LOCATION;
	}

	public String getName() {
		return mName;
	}

	public String getProfileUrl() {
		return mProfileUrl;
	}
	
	public long getUpdatedAt() {
		return mUpdatedAt;
	}

	public void setFacebookId(String facebookId) {
		mFacebookId = facebookId;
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

	public void setName(String name) {
		mName = name;
	}

	public void setProfileUrl(String profileUrl) {
		mProfileUrl = profileUrl;
	}
	
	public void setUpdatedAt(long updatedAt) {
		mUpdatedAt = updatedAt;
	}

    /**
     * Column names shared by the CREATE statement, loadModel and getContentValues; changing one
     * changes the schema and both directions together.
     */
    public static final String
            KEY_TABLE_NAME = "FacebookFriendLocation",
            KEY_ID = "Id",
            KEY_FACEBOOK_ID = "FacebookId",
            KEY_NAME = "Name",
            KEY_PROFILE_URL = "ProfileUrl",
            KEY_LATITUDE = "Latitude",
            KEY_LONGITUDE = "Longitude",
            KEY_UPDATED_AT = "UpdatedAt";
}
