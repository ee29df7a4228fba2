package com.bridania.master.preferences;

import android.content.Context;

/**
 * Scavenger hunt progress of one app: the POIs whose code was scanned, and whether the hunt was
 * started and its coupon used.
 */
public class PoiExplorePreferences extends AppAwarePreferences {

    public static final String POI_VERIFIED = "PoiVerified_",
        STARTED_EXPLORING = "UserHasStartedExploring",
        USED_COUPON = "UserHasUsedCoupon";

    public PoiExplorePreferences(Context context, int appId) {
        super(context, PoiExplorePreferences.class.getSimpleName(), appId);
    }

    public boolean getIsPOIVerified(long poiId) {
        return getBoolean(POI_VERIFIED + poiId, false);
    }

    public void setIsPOIVerified(String poiId, boolean verified) {
        putBoolean(POI_VERIFIED + poiId, verified);
    }

    public boolean getUserHasStartedExploring() {
        return getBoolean(STARTED_EXPLORING, false);
    }

    public void setUserHasStartedExploring(boolean started) {
        putBoolean(STARTED_EXPLORING, started);
    }

    public boolean getUserHasUsedCoupon() {
        return getBoolean(USED_COUPON, false);
    }

    public void setUserHasUsedCoupon(boolean used) {
        putBoolean(USED_COUPON, used);
    }
}
