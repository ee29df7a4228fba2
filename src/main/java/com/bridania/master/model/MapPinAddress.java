/*
 * Converts a map pin's address between three forms: a JSON object, a database row and
 * ContentValues. The nested loader registers a parser for each column, builds the CREATE TABLE
 * statement and rebuilds an instance from a Cursor. The outer class fills itself from JSON or
 * writes its fields into ContentValues. Each KEY_ constant serves as both the JSON field name and
 * the column name, so renaming one changes the expected JSON and the schema together. getTableName
 * goes through the shared static LOADER, so the class and its loader report the same table.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class represents the model - MapPinAddress.
 * 
 */
public class MapPinAddress extends Model implements FestModel {
	/**
	 * Declared before the KEY_ constants. This works because those keys are compile-time constant
	 * strings that Java inlines; a key computed at run time would still be null when the loader's
	 * initializer runs here.
	 */
	public static final ModelLoader LOADER = new MapPinAddressLoader();

	public static final String KEY_TABLE_NAME = "MapPinAddress";
	public static final String KEY_OBJECT_NAME = "MapPinAddress";

	/**
	 * Static and mutable, so one value is shared by every MapPinAddress in the process.
	 */
	public static Long PARENT_ID;

	public static class MapPinAddressLoader extends ModelLoader {
		{
			// Each column key gets a parser for its column type: long for the two ids, double for
			// the coordinates, boolean for IsRemoved and string for the rest. The same types
			// appear in loadModel and getSqlCreateString, so a new column has to be added in all
			// three places.
			putParserHelper(KEY_AddressId, new JsonLongParser(KEY_AddressId));
			putParserHelper(KEY_MapPinId, new JsonLongParser(KEY_MapPinId));
			putParserHelper(KEY_AddressName, new JsonStringParser(KEY_AddressName));
			putParserHelper(KEY_Address1, new JsonStringParser(KEY_Address1));
			putParserHelper(KEY_Address2, new JsonStringParser(KEY_Address2));
			putParserHelper(KEY_Address3, new JsonStringParser(KEY_Address3));
			putParserHelper(KEY_City, new JsonStringParser(KEY_City));
			putParserHelper(KEY_Zip, new JsonStringParser(KEY_Zip));
			putParserHelper(KEY_StateAbbr, new JsonStringParser(KEY_StateAbbr));
			putParserHelper(KEY_Lat, new JsonDoubleParser(KEY_Lat));
			putParserHelper(KEY_Long, new JsonDoubleParser(KEY_Long));
			putParserHelper(KEY_IsRemoved, new JsonBooleanParser(KEY_IsRemoved));
		}

		@Override
		public ModelType getModelType() {
			return ModelType.MAP_PIN_ADDRESS;
		}

		@Override
		public String getTableName() {
			return KEY_TABLE_NAME;
		}

		@Override
		public String getIdColumnName() {
			return KEY_AddressId;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			// The subpackage name is the same string as the table name.
			return Arrays.asList(KEY_TABLE_NAME);
		}

		@Override
		public Model loadModel(Cursor cursor) {
			// Fills the same fields as the JSON constructor, reading each column that
			// getSqlCreateString defines, by name.
			MapPinAddress map_pin_address = new MapPinAddress();

			map_pin_address.mAddressId = readLong(cursor, KEY_AddressId);
			map_pin_address.mMapPinId = readLong(cursor, KEY_MapPinId);

			map_pin_address.mAddressName = readString(cursor, KEY_AddressName);
			map_pin_address.mAddress1 = readString(cursor, KEY_Address1);
			map_pin_address.mAddress2 = readString(cursor, KEY_Address2);
			map_pin_address.mAddress3 = readString(cursor, KEY_Address3);
			map_pin_address.mCity = readString(cursor, KEY_City);
			map_pin_address.mZip = readString(cursor, KEY_Zip);
			map_pin_address.mStateAbbr = readString(cursor, KEY_StateAbbr);
			map_pin_address.mLat = readDouble(cursor, KEY_Lat);
			map_pin_address.mLong = readDouble(cursor, KEY_Long);
			map_pin_address.mIsRemoved = readBoolean(cursor, KEY_IsRemoved);
			
			return map_pin_address;
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			// This model supplies no table hash map, so callers always get null here.
			return null;
		}

		@Override
		public String getSqlCreateString() {
			StringBuilder sb = new StringBuilder();
			
			// IF NOT EXISTS turns the statement into a no-op when the table already exists. Adding
			// a column here therefore does not change a table that was created earlier.
			sb.append("CREATE TABLE IF NOT EXISTS ").append(getTableName());
			sb.append("(");
			// In SQLite an INTEGER PRIMARY KEY aliases the rowid, so AddressId is the row key and
			// a second insert with the same id conflicts.
			sb.append(getIdColumnName()).append(" INTEGER PRIMARY KEY,");
			sb.append(KEY_MapPinId).append(" INTEGER,");
			sb.append(KEY_AddressName).append(" TEXT,");
			sb.append(KEY_Address1).append(" TEXT,");
			sb.append(KEY_Address2).append(" TEXT,");
			sb.append(KEY_Address3).append(" TEXT,");
			sb.append(KEY_City).append(" TEXT,");
			sb.append(KEY_Zip).append(" TEXT,");
			sb.append(KEY_StateAbbr).append(" TEXT,");
			sb.append(KEY_Lat).append(" REAL,");
			sb.append(KEY_Long).append(" REAL,");
			// SQLite has no boolean type, so IsRemoved is stored as INTEGER.
			sb.append(KEY_IsRemoved).append(" INTEGER");
			sb.append(")");
			
			return sb.toString();
		}
	}

	private long mAddressId;
	private long mMapPinId;
	private String mAddressName;
	private String mAddress1;
	private String mAddress2;
	private String mAddress3;
	private String mCity;
	private String mZip;
	private String mStateAbbr;
	private double mLat;
	private double mLong;
	private boolean mIsRemoved;

	public static final String KEY_AddressId = "AddressId";
	public static final String KEY_MapPinId = "MapPinId";
	public static final String KEY_AddressName = "AddressName";
	public static final String KEY_Address1 = "Address1";
	public static final String KEY_Address2 = "Address2";
	public static final String KEY_Address3 = "Address3";
	public static final String KEY_City = "City";
	public static final String KEY_Zip = "Zip";
	public static final String KEY_StateAbbr = "StateAbbr";
	public static final String KEY_Lat = "Lat";
	public static final String KEY_Long = "Long";
	public static final String KEY_IsRemoved = "IsRemoved";

	/**
	 * This does Nothing.
	 */
	public MapPinAddress() {

	}

	/**
	 * 
	 * @param array JSON object
	 */
	public MapPinAddress(JSONObject array) {
		// Reads run in order and stop at the first failure, and the exception is only printed. A
		// missing key leaves that field and all later ones at their defaults (0, null, false).
		// MapPinId is optional here and stays 0 when absent.
		try {
			mAddressId 		= array.getLong(KEY_AddressId);
			mMapPinId 		= array.optLong(KEY_MapPinId);
			mAddressName 	= array.getString(KEY_AddressName);
			// isNull is true for a missing key as well as for an explicit JSON null, so an absent
			// address line becomes null instead of ending the read. AddressName, City, Zip and
			// StateAbbr use getString, which throws when the key is absent.
			mAddress1		= array.isNull(KEY_Address1) ? null : array.getString(KEY_Address1);
			mAddress2		= array.isNull(KEY_Address2) ? null : array.getString(KEY_Address2);
			mAddress3 		= array.isNull(KEY_Address3) ? null : array.getString(KEY_Address3);
			mCity 			= array.getString(KEY_City);
			mZip 			= array.getString(KEY_Zip);
			mStateAbbr		= array.getString(KEY_StateAbbr);

			// An absent or null coordinate becomes 0.0, which cannot be told apart from a real
			// latitude or longitude of zero.
			if (array.isNull(KEY_Lat)) {
				mLat = 0D;
			} else {
				mLat = array.getDouble(KEY_Lat);
			}

			if (array.isNull(KEY_Long))	{
				mLong = 0D;
			} else {
				mLong = array.getDouble(KEY_Long);
			}

			if (array.isNull(KEY_IsRemoved)) {
				mIsRemoved = false;
			} else {
				mIsRemoved = array.getBoolean(KEY_IsRemoved);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getModelName() {
		return KEY_OBJECT_NAME;
	}

	/**
	 *
	 * @return the ID.
	 */
	@Override
	public long getId() {
		// The id is AddressId, the same column that the loader reports from getIdColumnName.
		return mAddressId;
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
    public ContentValues getContentValues(ContentValues up) {
		up.put(KEY_Address1, mAddress1);
		up.put(KEY_Address2, mAddress2);
		up.put(KEY_Address3, mAddress3);
		up.put(KEY_AddressId, mAddressId);
		up.put(KEY_AddressName, mAddressName);
		up.put(KEY_City, mCity);
		up.put(KEY_IsRemoved, mIsRemoved);
		up.put(KEY_Lat, mLat);
		up.put(KEY_Long, mLong);
		up.put(KEY_MapPinId, mMapPinId);
		up.put(KEY_StateAbbr, mStateAbbr);
		up.put(KEY_Zip, mZip);
		
        return up;
    }
	
	public double getLat() {
        return mLat;
    }
	
	public double getLong() {
        return mLong;
    }
	
	public long getMapPinId() {
        return mMapPinId;
    }

	@Override
	public ModelType getModelType() {
		return ModelType.MAP_PIN_ADDRESS;
	}
	
	public String getStateAbbr() {
        return mStateAbbr;
    }
	
	@Override
    public String getTableName() {

        // Delegates to the shared loader, so the table name is defined in exactly one place.
        return LOADER.getTableName();
    }
	
	public String getZip() {
        return mZip;
    }

	public boolean isIsRemoved() {
		return mIsRemoved;
	}
	
	public void setAddress1(String address1) {
        mAddress1 = address1;
    }
	
	public void setAddress2(String address2) {
        mAddress2 = address2;
    }
	
	public void setAddress3(String address3) {
        mAddress3 = address3;
    }
	
	public void setAddressId(long addressId) {
        mAddressId = addressId;
    }
	
	public void setAddressName(String addressName) {
        mAddressName = addressName;
    }
	
	public void setCity(String city) {
        mCity = city;
    }
	
	public void setIsRemoved(boolean isRemoved) {
        mIsRemoved = isRemoved;
    }

	public void setLat(double lat) {
        mLat = lat;
    }

	public void setLong(double longitude) {
		mLong = longitude;
	}
	
	public void setMapPinId(long mapPinId) {
        mMapPinId = mapPinId;
    }
	
	public void setStateAbbr(String stateAbbr) {
        mStateAbbr = stateAbbr;
    }
	
	public void setZip(String zip) {
        mZip = zip;
    }
	
	
	
}
