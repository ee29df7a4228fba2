package com.bridania.master.push.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.bridania.master.model.PushTag;
import com.bridania.master.preferences.GCMPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.iid.InstanceID;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains utility methods for GCM
 */
public class GCMUtils {

    public static final String TAG = "GCM Push";

    /**
     * Runs the registration POST off the main thread and ignores the result.
     */
    public static void postRegistration() {
        Utils.executeSafely(new PostRegistrationTask());
    }

    public static class PostRegistrationTask extends AsyncTask<Object, Object, Object> {
        @Override
        public Object doInBackground(Object... objects) {
            sendRegistrationToServer();
            return null;
        }
    }

    /**
     * Like PostRegistrationTask but catches exceptions and returns whether the server accepted the
     * registration.
     */
    public static class RegistrationCheckTask extends AsyncTask<Object, Object, Object> {
        @Override
        public Object doInBackground(Object... objects) {
            boolean result = false;
            try {
                result = sendRegistrationToServer();
            } catch (Exception e) {
            }
            return result;
        }
    }

	/**
	 * Send the GCM Registration ID to the server
	 */
	public static boolean sendRegistrationToServer() {
		JSONObject params = new JSONObject();
		// Tags and AppId use the master app id, while the retry flag is stored in the active app's
		// preferences.
		JSONArray tags = PushTag.getAllRegisteredTagsAsJSONArray(PreferencesFactory.getGlobalPreferences().getMasterAppId());

        boolean result = false;
        try {
            params.put("TagIds", tags);
            params.put("Enabled", PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled());
            params.put("DeviceToken", getRegistrationId());
            params.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
            params.put("Service", "gcm");
            params.put("AppId", PreferencesFactory.getGlobalPreferences().getMasterAppId());
            params.put("Lang", LanguageUtils.getBestMatchLanguage());
        } catch (JSONException e) {
            // A failure to build the JSON leaves the retry flag untouched.
            return result;
        }

        String url = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Fest.svc/" + "registrationDevice";

        HttpClient httpClient = new DefaultHttpClient(Utils.getHttpConnectionParams());
        HttpPost post = new HttpPost(url);
        post.addHeader("Content-Type", "text/plain");

        try {
            String str = params.toString();
            HttpEntity entity = new StringEntity(str, "UTF-8");
            post.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            return result;
        }

        try {
            // Get response from service (synchronous)
            HttpResponse response = httpClient.execute(post);

            // Only a 200 response clears the retry flag. Network exceptions set it, so the
            // registration is retried.
            if (response.getStatusLine().getStatusCode() == 200) {
                PreferencesFactory.getActiveAppPreferences().putRetryPushRegistration(false);
                result = true;
            } else {
                PreferencesFactory.getActiveAppPreferences().putRetryPushRegistration(true);
            }

        } catch (Exception e) {
            PreferencesFactory.getActiveAppPreferences().putRetryPushRegistration(true);
        }

        return result;
	}

    /**
     * Checks for GCM registration token.
     * If the token does not exist or the app version changed, kick off service for fetching push token.
     * @return the current push token
     */
    public static String checkAndRegisterGCMIfNeeded(Context context) {
        // Check for push tokens
        String pushToken = getRegistrationId();

        // An empty token, whether never stored or dropped after an app version change, starts a
        // new token fetch instead of registering.
        if (pushToken.isEmpty()) {
            // Fetch push token if it's missing
            Intent fetchPushTokenIntent = new Intent(context, RegistrationIntentService.class);
            context.startService(fetchPushTokenIntent);
        } else {
            // The registration is resent only when an earlier attempt ended with a non-200 status
            // or a network error.
            if (PreferencesFactory.getActiveAppPreferences().getRetryPushRegistration()) {
                Utils.executeSafely(new RegistrationCheckTask());
            }
        }

        return pushToken;
    }

    /**
     * Checks to ensure Google Play Services (GPS) is present and up to date
     * @param activity activity from which the check originates
     * @return true if GPS is ready to be used; otherwise returns false
     */
    public static boolean checkGooglePlayServices(final Activity activity) {
        final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

        if (errorCode != ConnectionResult.SUCCESS) {
            // Unrecoverable errors show no dialog; both kinds still return false.
            if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, 9000);
                        errorDialog.show();
                    }
                });
            }
            // If Google Play Services APK is not available device isn't authorized to receive push.
            return false;
        }

        return true;
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the registration ID is either not in shared prefs
     * or previous shared preferences were saved for a different version of the app.
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    public static String getRegistrationId() {
        GCMPreferences prefs = PreferencesFactory.getGCMPreferences();
        String registrationId = prefs.getGCMRegistrationId();
        // An empty stored id ends here before any version check.
        if (registrationId.isEmpty()) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getPreviousAppVersion();
        int currentVersion;
        try {
            PackageInfo packageInfo = ContextHelper.getApplicationContext().getPackageManager()
                    .getPackageInfo(ContextHelper.getApplicationContext().getPackageName(), 0);
            currentVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
        // A stored version of -1 skips the version check, so the saved id is still returned.
        if (registeredVersion != -1 && registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Checks if the current GCM registry token matches our server saved registry token
     * @param context The context to obtain the current GCM registry token
     * @return true if GCM registry token has changed
     *         false if GCM registry token is the same
     */
    public static boolean hasGCMTokenChanged(Context context) {
        String registeredRegId = GCMUtils.getRegistrationId();
        GCMPreferences prefs = PreferencesFactory.getGCMPreferences();

        String newRegId = "";
        try {
            InstanceID instanceID = InstanceID.getInstance(context);
            newRegId = instanceID.getToken(prefs.getGCMSender(),
                    "GCM", null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A failed token fetch leaves newRegId empty, which counts as changed unless the stored id
        // is empty too.
        if (registeredRegId.equals(newRegId)) {
            return false;
        }

        return true;
    }
}
