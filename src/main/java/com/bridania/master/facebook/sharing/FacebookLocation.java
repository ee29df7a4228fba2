/*
 * Models a location share holding latitude, longitude, altitude and a location type. It maps the
 * share to and from a table row, an Intent, and a JSON object of the form {location_type,
 * location: {latitude, longitude, altitude}}. The intent carries only the id and the coordinates.
 * A location rebuilt by createFromShareIntent therefore has altitude 0 and the "user" type set by
 * the no-argument constructor.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.PreferencesFactory;

import app.broadcast.TextHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLocation extends FacebookObject{
    
    public static final String KEY_TABLE="FacebookShareLocation";
    public static final String OBJECT_KEY = "location";
  
    public static final String KEY_LOCATION_TYPE= "location_type";
    public static final String KEY_LOCATION= "location";
    public static final String KEY_LATITUDE= "latitude";
    public static final String KEY_LONGITUDE= "longitude";
    public static final String KEY_ALTITUDE= "altitude";
    
    public static final String INTENT_LAT="location_lat";
    public static final String INTENT_LON="location_lon";

	@Override
	public String getTypeString() {
		// Compared ignoring case with the type extra in createFromShareIntent.
		return "FacebookLocation";
	}
  
    public static FacebookObject createFromShareIntent(Intent intent){
	final FacebookLocation location= new FacebookLocation();
	
	String typeString= intent.getStringExtra(INTENT_FACEBOOK_OBJECT);
	// The type extra must be present; an intent made for another share type returns null.
	if( !typeString.equalsIgnoreCase(location.getTypeString()) ){return null;}
	
	location.id= intent.getStringExtra(INTENT_ID);
	// Missing coordinate extras default to 0.
	location.latitude= intent.getDoubleExtra(INTENT_LAT, 0);
	location.longitude= intent.getDoubleExtra(INTENT_LON, 0);
	
	return location;
    }
  
    public static Intent createShareIntent(FacebookLocation location){
	final Intent intent= new Intent();
	intent.putExtra(INTENT_FACEBOOK_OBJECT, location.getTypeString());
	intent.putExtra(INTENT_LAT, location.latitude);
	intent.putExtra(INTENT_LON, location.longitude);
	intent.putExtra(INTENT_ID,location.id);
	return intent;
    }
  
    public double latitude;
    public double longitude;
    public double altitude;
    public String location_type;
   
    public FacebookLocation(){
	super();
	// Locations made here or from coordinates default to the "user" type; the JSON constructor
	// takes the type from the parsed data instead.
	location_type="user";
    }
    public FacebookLocation(JSONObject json){
	super();
	// loadFromJSON in FacebookObject fills the common fields, then calls loadDataFromJSON below
	// with the "data" object.
	loadFromJSON(json);
    }
    public FacebookLocation(double lat,double lon){
	super();
	location_type="user";
	latitude=lat;
	longitude=lon;
    }
    
    @Override
    public String getDataSqlCreateString() {
        // Ends with a comma because getSqlCreateString appends the app columns directly after it.
        return "location_type TEXT,latitude REAL,longitude REAL,altitude REAL,";
    }

    @Override
    public String getTableName() {
        return KEY_TABLE;
    }

    @Override
    public void getDataContentValues(ContentValues values) {
        values.put("location_type",location_type);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("altitude", altitude);
    }

    @Override
    public Type getType() {
        return Type.Location;
    }

    @Override
    public FacebookObject getModel() {
        return new FacebookLocation();
    }

    @Override
    public void loadDataModel(Cursor cursor, FacebookObject object) {
        // Reads into the passed object, which loadModel created through getModel, rather than into
        // this instance.
        final FacebookLocation location= (FacebookLocation) object;
        location.location_type= readString(cursor, "location_type");
        location.latitude= readDouble(cursor, "latitude");
        location.longitude= readDouble(cursor, "longitude");
        location.altitude= readDouble(cursor, "altitude");
    }

    @Override
    public Model.ModelType getModelType() {
        return ModelType.FACEBOOK_LOCATION;
    }

    @Override
    public void loadDataFromJSON(JSONObject data) {
        if(data==null){return;}
        try{
            // Fields are read in order and a missing key stops parsing. Without location_type
            // nothing is loaded; without altitude, latitude and longitude are still kept.
            location_type = data.getString(KEY_LOCATION_TYPE);
            JSONObject location= data.getJSONObject(KEY_LOCATION);
            latitude = location.getDouble(KEY_LATITUDE);
            longitude = location.getDouble(KEY_LONGITUDE);
            altitude = location.getDouble(KEY_ALTITUDE);
        }catch(Exception e){
        }
        
    }

    @Override
    public JSONObject getDataInnerJSONObject(){
        // Builds the inverse of loadDataFromJSON, nesting the three coordinates under "location".
        JSONObject object= new JSONObject();
        try{
            JSONObject location= new JSONObject();
            location.put(KEY_LATITUDE,latitude);
            location.put(KEY_LONGITUDE,longitude);
            location.put(KEY_ALTITUDE,altitude);
            object.put(KEY_LOCATION_TYPE,location_type);
            object.put(KEY_LOCATION,location);
        }catch(JSONException e){}
        return object;
    }

	@Override
	public String getImageUrl() {
		return PreferencesFactory.getActiveSocialPreferences().getFacebookShareLocationImageUrl();
	}

	@Override
	public String getShareTitle() {
		// With a festival name of X, the title reads "Find Me at X".
		return TextHelper.newBuilder("Find Me at ").append(PreferencesFactory.getGlobalPreferences().getFestivalName()).toString();
	}
}
