/*
 * Models a general share whose payload is a list of strings. The list moves between three forms: a
 * JSON array under "general_strings", a single text column holding the strings joined by "yyXyy",
 * and an Intent extra holding that same joined string. joinShares and splitShares convert between
 * the list and the joined form. The database and intent hooks inherited from FacebookObject call
 * one of them, while the JSON hooks use the array directly.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.PreferencesFactory;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGeneral extends FacebookObject {

    public static final String OBJECT_KEY = "general";
    
    public static final String TAG = FacebookGeneral.class.getSimpleName();
    
    public List<String> general_shares;

	public static final String KEY_TABLE="FacebookGeneralShare";
    
    // Shares are stored as a single string joined by the "yyXyy" separator
    public static List<String> splitShares(String squashedShares){
        List<String> shares= new ArrayList<String>();
        // Null or empty input yields an empty list rather than null.
        if(squashedShares==null || "".equalsIgnoreCase(squashedShares)){
            return shares;
        }
        // String.split drops trailing empty pieces, so "ayyXyyb" gives [a, b] but "ayyXyy" gives
        // only [a]. A share that itself contains "yyXyy" comes back as two shares.
        String[] splitShares= squashedShares.split("yyXyy");
        for(String share: splitShares){
            shares.add(share);
        }
        return shares;
    }

    public static String joinShares(List<String> shares){
        StringBuilder split=new StringBuilder();
        // A null or empty list joins to the empty string, which splitShares turns back into an
        // empty list.
        if(shares==null || shares.size()<=0){
            return split.toString();
        }
        for(int i=0;i<shares.size();i++){
            split.append(shares.get(i));
            // The separator goes only between items, so [a, b, c] becomes "ayyXyybyyXyyc".
            if(i+1<shares.size()){
                split.append("yyXyy");
            }
	}
        return split.toString();
    }

    public static FacebookObject createFromShareIntent(Intent intent) {
        final FacebookGeneral general = new FacebookGeneral();
        final String typeString = intent.getStringExtra(INTENT_FACEBOOK_OBJECT);
        // The type extra must be present; an intent made for another share type returns null
        // instead of a general share.
        if (!typeString.equalsIgnoreCase(general.getTypeString())) {
            return null;
        }

        general.id = intent.getStringExtra(INTENT_ID);
        // The list is rebuilt from the joined string that createShareIntent stored.
        general.general_shares = splitShares(intent.getStringExtra("general_strings"));
        return general;
    }

    public static Intent createShareIntent(FacebookGeneral general)
    {
        final Intent intent = new Intent();
        
        intent.putExtra(INTENT_FACEBOOK_OBJECT, general.getTypeString());
        intent.putExtra("general_strings", joinShares(general.general_shares));
        intent.putExtra(INTENT_ID, general.id);

        return intent;
    }
    
    public boolean equals(Object other){
	if(other instanceof FacebookGeneral){
	    // Ids are compared ignoring case; FacebookFriend relies on this to skip duplicate shares.
	    return id.equalsIgnoreCase(((FacebookGeneral) other).id);
	}
	return super.equals(other);
	
    }
    
    public FacebookGeneral(){
	     super();
	}
    
    public FacebookGeneral(JSONObject json){
	super();
	loadFromJSON(json);
    }

    public FacebookGeneral(List<String> shares){
	super();
        general_shares=shares;
    }
    
    @Override
    public String getDataSqlCreateString() {
        // The trailing comma is required because getSqlCreateString appends "app_id" right after
        // this fragment.
        return "general_strings TEXT,";
    }

    @Override
    public String getTableName() {
        return KEY_TABLE;
    }

    @Override
    public void getDataContentValues(ContentValues values) {
        values.put("general_strings", joinShares(general_shares));
    }

    @Override
    public Type getType() {
        return Type.General;
    }

    @Override
    public FacebookObject getModel() {
        return new FacebookGeneral();
    }

    @Override
    public void loadDataModel(Cursor cursor, FacebookObject object) {
        ((FacebookGeneral) object).general_shares = splitShares(readString(cursor, "general_strings"));
    }

    @Override
    public Model.ModelType getModelType() {
        return ModelType.FACEBOOK_GENERAL;
    }

    @Override
    public void loadDataFromJSON(JSONObject data) {
        if(data==null){return;}
        try{
            // A missing or non-array "general_strings" leaves general_shares unchanged.
            JSONArray array= data.optJSONArray("general_strings");
            if(array!=null){
                general_shares= new ArrayList<String>(array.length());
                for(int g=0;g<array.length();g++){
                    general_shares.add(array.getString(g));
                }
            }
        }catch(Exception e){
        }
        
    }

    @Override
    public JSONObject getDataInnerJSONObject(){
        JSONObject object= new JSONObject();
        try{
        object.put("general_strings",new JSONArray(general_shares));
        }catch(JSONException e){}
        return object;
    }

	@Override
	public String getImageUrl() {
		return PreferencesFactory.getActiveSocialPreferences().getFacebookShareScheduleImageUrl();
	}

	@Override
	public String getShareTitle() {
		// With a festival name of X, the title reads "My X Schedule".
		return TextHelper.newBuilder("My ").append(PreferencesFactory.getGlobalPreferences().getFestivalName()).append(" Schedule").toString();
	}

	@Override
	public String getTypeString() {
		// Returns the simple class name "FacebookGeneral", which createFromShareIntent matches
		// against the type extra ignoring case.
		return TAG;
	}
    
}
