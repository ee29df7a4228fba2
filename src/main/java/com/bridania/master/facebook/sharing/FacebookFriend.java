/*
 * Represents a friend account parsed from Facebook JSON, together with the schedule, location and
 * general shares found under the app's namespaced share key. The JSON constructor builds one typed
 * share object per entry. It keeps a share only if the share has a non-empty id that is not
 * already in its list. Friends, like shares, are equal when their ids match ignoring case. The
 * selected flag is UI state set through setSelected.
 */
package com.bridania.master.facebook.sharing;

import com.bridania.master.facebook.FacebookAccount;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFriend extends FacebookAccount {
	public static final String TAG = FacebookFriend.class.getSimpleName();


	/**
	 * These names match the friend columns that FacebookObject.loadModel reads.
	 */
	public static final String KEY_FRIEND_ID="friend_id";
	public static final String KEY_FRIEND_NAME="friend_name";
	public static final String KEY_FRIEND_COVER="friend_cover";
	
	/**
	 * Only the JSON constructor creates these lists; the no-argument constructor leaves them null.
	 */
	public ArrayList<FacebookSchedule> sharedSchedules;
	public ArrayList<FacebookLocation> sharedLocations;
	public ArrayList<FacebookGeneral> sharedGenerals;
	public String cover;
	public boolean selected;

	public FacebookFriend(){
		selected=false;
	}

	public boolean equals(Object other){
		if(other instanceof FacebookFriend){
			return id.equalsIgnoreCase(((FacebookFriend)other).id);
		}
		return super.equals(other);
	}

	public boolean hasValidId(){
		return((null!=id) && !"".equalsIgnoreCase(id));
	}

	public int hashCode(){
		return id.hashCode();
	}

	public boolean isSelected(){
		return selected;
	}

	public void setSelected(boolean select){
		selected = select;
	}

	public FacebookFriend(JSONObject json){
		selected=false;
		if(json==null){return;}
		// Any parse error ends parsing silently; the name, id, cover and shares set so far are
		// kept.
		try{   
			sharedSchedules= new ArrayList<FacebookSchedule>();
			sharedLocations= new ArrayList<FacebookLocation>();
			sharedGenerals= new ArrayList<FacebookGeneral>();
			name=json.getString("name");
			id=json.getString("id");
			JSONObject coverJson= json.optJSONObject("cover");
			if(coverJson!=null){
				cover= coverJson.getString("source");
			}
			// Looks up the "<namespace>:share" object; if it is absent, the friend keeps empty
			// share lists.
			json=json.optJSONObject(FacebookApplication.getApplicationNamespaceShare());
			if(json==null){return;}
			JSONArray sharesData= json.getJSONArray("data");
			for(int i=0;i<sharesData.length();i++){
				JSONObject dataJSON=sharesData.getJSONObject(i);
				// Each entry nests its payload under its own "data" object, which may carry a
				// schedule, a location and a general share at the same time.
				JSONObject shareDataJSOn=dataJSON.getJSONObject("data");
				JSONObject scheduleJson= shareDataJSOn.optJSONObject("schedule");
				JSONObject locationJson= shareDataJSOn.optJSONObject(FacebookLocation.OBJECT_KEY);
				JSONObject generalJson= shareDataJSOn.optJSONObject(FacebookGeneral.OBJECT_KEY);
				if(scheduleJson!=null){
					FacebookSchedule share= new FacebookSchedule(scheduleJson);
					if(share.hasValidId()){
						// contains relies on equals, so a share whose id differs only in case from
						// one already kept is dropped.
						if(!sharedSchedules.contains(share)){
							sharedSchedules.add(share);
						}
					}
				}
				if(locationJson!=null){
					FacebookLocation share=new FacebookLocation(locationJson);
					if(share.hasValidId()){
						if(!sharedLocations.contains(share)){
							sharedLocations.add(share);
						}
					}
				}
				if(generalJson!=null){
					FacebookGeneral share=new FacebookGeneral(generalJson);
					if(share.hasValidId()){
						if(!sharedGenerals.contains(share)){
							sharedGenerals.add(share);
						}
					}
				}
			}
		}catch(Exception e){
		}
	}
	public String toString(){
		StringBuilder schedules= new StringBuilder();
		for(FacebookSchedule share : sharedSchedules){
			schedules.append(share+"\n");
		}
		// Only schedules are listed; locations and general shares are left out.
		StringBuilder ret= TextHelper.newBuilder("name:").append(name);
		ret.append("\nid:").append(id).append("\ncover:").append(cover).append("\nSchedules:\n");
		ret.append(schedules.toString());
		return ret.toString();
	}


}
