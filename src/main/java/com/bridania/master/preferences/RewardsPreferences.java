/*
 * Keeps three rewards identifiers in static fields and, on each set, also writes the value into
 * the "FlutterSharedPreferences" file under a "flutter."-prefixed key, the layout Flutter's
 * shared_preferences plugin reads. The getters return only the in-memory copies, which are null in
 * a new process until the matching setter runs; they never read the file back.
 */
package com.bridania.master.preferences;

import android.content.Context;

public class RewardsPreferences {

    public static String rewardsCitizenAppId = null;
    public static String rewardsAppId = null;
    public static String rewardsDeviceId = null;

    public static String getRewardsAppIdTag() {
        return rewardsAppId;
    }

    public static String getRewardsCitizenAppId() {
        return rewardsCitizenAppId;
    }

    public static String getRewardsDeviceId() {
        return rewardsDeviceId;
    }

    public static void setRewardsCitizenAppId(Context context, String rewardsCitizenAppId) {
        RewardsPreferences.rewardsCitizenAppId = rewardsCitizenAppId;
		// apply saves in the background, so the call returns before the value reaches disk.
		context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putString("flutter.citizen_app_id", rewardsCitizenAppId).apply();
    }

    public static void setRewardsAppId(Context context,String rewardsAppId) {
        RewardsPreferences.rewardsAppId = rewardsAppId;
		context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putString("flutter.rewards_app_id", rewardsAppId).apply();
    }

    public static void setRewardsDeviceId(Context context,String rewardsDeviceId) {
        RewardsPreferences.rewardsDeviceId = rewardsDeviceId;
		context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putString("flutter.festapp_device_id", rewardsDeviceId).apply();
    }

}
