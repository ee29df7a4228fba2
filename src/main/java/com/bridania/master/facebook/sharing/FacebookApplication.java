/*
 * Holds the identity of a sharing application (id, name, url), parsed from Facebook JSON or
 * rebuilt by FacebookObject from stored columns, and derives the namespaced share key from the
 * active social preferences.
 */
package com.bridania.master.facebook.sharing;

import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONObject;

public class FacebookApplication {

    /**
     * These names match the app columns that FacebookObject writes and reads.
     */
    public static final String KEY_APP_ID="app_id";
    public static final String KEY_APP_NAME="app_name";
    public static final String KEY_APP_URL="app_url";

    public static String getApplicationNamespace(){
        return PreferencesFactory.getActiveSocialPreferences().getFacebookShareAppNamespace();
    }

    public static String getApplicationNamespaceShare(){
        // A namespace of "abc" yields "abc:share", the key FacebookFriend looks up to find a
        // friend's shares.
        return getApplicationNamespace() + ":share";
    }


    public String name;
    public String id;
    public String url;

    public FacebookApplication(){}

    public FacebookApplication(JSONObject json){
        if(json==null){return;}
        // Fields are read in order, and a missing key ends parsing silently, so the fields after
        // it stay null.
        try{
            id= json.getString("id");
            name= json.getString("name");
            url= json.getString("url");
        }catch(Exception e){
        }
    }

    @Override
    public String toString(){
         return null;
    }
}
