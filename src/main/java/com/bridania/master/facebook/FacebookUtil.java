/*
 * Static helpers for the current Facebook session and for two asynchronous Graph requests.
 * getAccessToken and getFacebookId return null unless a Facebook app id is configured and the SDK
 * has a current token or profile. retrieveCoverImageUrl and retrieveFacebookUserEmail each build a
 * GET request for one field on a given Graph path. They run it asynchronously and report through
 * their callback from the request's completion handler.
 */
package com.bridania.master.facebook;

import android.os.Bundle;

import com.bridania.master.preferences.PreferencesFactory;
import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtil {

    public static final String TAG = "FacebookUtil";

    public interface RetrieveAccountCallback {
        void onComplete(FacebookAccount info);

        void onError(Exception e);
    }

    public interface RetrieveEmailCallback {
        void onComplete(String email);

        void onError(Exception e);
    }

    public interface RetrieveCoverImageUrlCallback {
        void onComplete(String imageUrl);

        void onError(Exception e);
    }

    /**
     * Returns null when the active social preferences have no or an empty app id, or when there is
     * no current token.
     */
    public static String getAccessToken() {
        if (PreferencesFactory.getActiveSocialPreferences().getFacebookAppId() != null && !PreferencesFactory.getActiveSocialPreferences().getFacebookAppId().equals("")) {
            if (AccessToken.getCurrentAccessToken() != null) {
                return AccessToken.getCurrentAccessToken().getToken();
            }
        }
        return null;
    }

    /**
     * Same app id check as getAccessToken, then the id of the SDK's current profile, or null.
     */
    public static String getFacebookId() {
        if (PreferencesFactory.getActiveSocialPreferences().getFacebookAppId() != null && !PreferencesFactory.getActiveSocialPreferences().getFacebookAppId().equals("")) {
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                return profile.getId();
            }
        }
        return null;
    }

    /**
     * coverUrl is a Graph path, queried for the cover field with the current token.
     */
    public static void retrieveCoverImageUrl(final String coverUrl, final RetrieveCoverImageUrlCallback callback) {
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), coverUrl, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

                FacebookRequestError error = response.getError();

                if (error == null) {
                    try {
                        JSONObject object = response.getJSONObject();

                        // Stays empty when the response has no cover object, so onComplete can
                        // receive "".
                        String url = "";
                        JSONObject cover = object.optJSONObject("cover");
                        if (cover != null) {
                            url = cover.getString("source");
                        }

                        callback.onComplete(url);
                    } catch (JSONException ignored) {
                    }
                } else {
                    // A Graph error reaches the callback as an Exception carrying the error's
                    // text.
                    String message = error.toString();
                    callback.onError(new Exception(message));
                }
            }
        });

        // Errors thrown while setting up or starting the request go to onError directly, not to
        // the completion handler.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("fields", "cover");
            request.setHttpMethod(HttpMethod.GET);
            request.setParameters(bundle);
            request.executeAsync();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * apiRequest is a Graph path, queried for the email field with the current token.
     */
    public static void retrieveFacebookUserEmail(final String apiRequest, final RetrieveEmailCallback callback) {
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), apiRequest, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

                FacebookRequestError error = response.getError();

                if (error == null) {
                    try {
                        JSONObject object = response.getJSONObject();

                        // get throws JSONException when the response has no email key, and that
                        // exception is passed to onError.
                        String email = object.get("email").toString();

                        if (email != null) {
                            callback.onComplete(email);
                        }
                    } catch (JSONException e) {
                        callback.onError(e);
                    }
                }
            }
        });

        try {
            Bundle bundle = new Bundle();
            bundle.putString("fields", "email");
            request.setHttpMethod(HttpMethod.GET);
            request.setParameters(bundle);
            request.executeAsync();
        } catch (Exception e) {
        }
    }
}
