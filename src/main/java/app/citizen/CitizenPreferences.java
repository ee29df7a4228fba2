/*
 * Wraps a private SharedPreferences file and reads or writes the citizen token, device token,
 * anonymity flag and app id kept in it.
 */
package app.citizen;

import android.content.Context;
import android.content.SharedPreferences;

public class CitizenPreferences {
    public SharedPreferences preferences;

    public CitizenPreferences(Context context) {
        this.preferences = context.getSharedPreferences("citizen_preferences", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return this.preferences.getString("citizen_token", null);
    }

    public String getDeviceToken() {
        return this.preferences.getString("citizen_device_token", null);
    }

    /**
     * Defaults to true when the flag was never stored.
     */
    public boolean isAnonymous() {
        return this.preferences.getBoolean("citizen_is_anonymous", true);
    }

    public String getAppId() {
        // The only getter that tolerates a null preferences field, returning null instead of
        // throwing.
        return this.preferences != null ? this.preferences.getString("citizen_app_id", null) : null;
    }

    public void setAppId(String appId) {
        // apply() writes asynchronously, so this returns before the value reaches disk.
        this.preferences.edit().putString("citizen_app_id", appId).apply();
    }
}
