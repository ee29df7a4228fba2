/*
 * Hands out shared preference objects, creating each one lazily on its first request and caching
 * it for later calls. Four kinds are process-wide singletons held in static fields, while five
 * others are cached per app id in SparseArrays, so each id gets one instance per kind. The
 * getActive methods first ask GlobalPreferences for the active app id and then go through the same
 * per-id cache. init must run before any getter, because every constructor here receives
 * appContext, which stays null until then.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.util.SparseArray;

public class PreferencesFactory {
 
    public static EventPreferences eventPreferences;
    public static GCMPreferences gcmPreferences;
    public static GlobalPreferences globalPreferences;
    public static FestUserPreferences festUserPreferences;

    /**
     * Keyed by app id, and nothing in this class removes entries, so an instance lives for the
     * rest of the process once created. For example, switching the active id from 3 to 5 creates a
     * new instance for 5 while the one for 3 stays cached.
     */
    public static SparseArray<AppPreferences> appPreferencesById = new SparseArray<AppPreferences>();
    public static SparseArray<SocialPreferences> socialPreferencesById = new SparseArray<SocialPreferences>();
    public static SparseArray<PoiExplorePreferences> poiExplorePreferencesById = new SparseArray<PoiExplorePreferences>();
    public static SparseArray<CysaTraPreferences> cysaTraPreferencesById = new SparseArray<CysaTraPreferences>();
    public static SparseArray<AppSpecificPreferences> appSpecificPreferencesById = new SparseArray<AppSpecificPreferences>();

    public static Context appContext;

    /**
     * Resolves the active app id on every call, so the result follows changes in GlobalPreferences
     * without any reset here.
     */
    public static AppPreferences getActiveAppPreferences() {
        return getAppPreferences(getGlobalPreferences().getActiveAppId());
    }

    public static AppSpecificPreferences getActiveAppSpecificPreferences() {
        return getAppSpecificPreferences(getGlobalPreferences().getActiveAppId());
    }

    public static CysaTraPreferences getActiveCysaTraPreferences() {
        CysaTraPreferences cysaTraPrefs;
        int activeAppId = getGlobalPreferences().getActiveAppId();

        // SparseArray.get returns null for a missing id, which triggers creation and caching; a
        // second call with the same id returns that same object.
        cysaTraPrefs = cysaTraPreferencesById.get(activeAppId);
        if (cysaTraPrefs == null) {
            cysaTraPrefs = new CysaTraPreferences(appContext, activeAppId);
            cysaTraPreferencesById.put(activeAppId, cysaTraPrefs);
        }

        return cysaTraPrefs;
    }

    public static PoiExplorePreferences getActivePoiExplorePreferences() {
        PoiExplorePreferences poiExplorePrefs;
        int activeAppId = getGlobalPreferences().getActiveAppId();

        poiExplorePrefs = poiExplorePreferencesById.get(activeAppId);
        if (poiExplorePrefs == null) {
            poiExplorePrefs = new PoiExplorePreferences(appContext, activeAppId);
            poiExplorePreferencesById.put(activeAppId, poiExplorePrefs);
        }

        return poiExplorePrefs;
    }

    public static SocialPreferences getActiveSocialPreferences() {
        SocialPreferences socialPrefs;
        int activeAppId = getGlobalPreferences().getActiveAppId();

        socialPrefs = socialPreferencesById.get(activeAppId);
        if (socialPrefs == null) {
            socialPrefs = new SocialPreferences(appContext, activeAppId);
            socialPreferencesById.put(activeAppId, socialPrefs);
        }

        return socialPrefs;
    }

	public static AppPreferences getAppPreferences(int appId) {
		AppPreferences appPrefs;

        appPrefs = appPreferencesById.get(appId);
        if (appPrefs == null) {
            appPrefs = new AppPreferences(appContext, appId);
            appPreferencesById.put(appId, appPrefs);
        }

        return appPrefs;
	}

    public static AppSpecificPreferences getAppSpecificPreferences(int appId) {
        AppSpecificPreferences appSpecificPrefs;

        appSpecificPrefs = appSpecificPreferencesById.get(appId);
        if (appSpecificPrefs == null) {
            appSpecificPrefs = new AppSpecificPreferences(appContext, appId);
            appSpecificPreferencesById.put(appId, appSpecificPrefs);
        }

        return appSpecificPrefs;
    }
	
	public static Context getApplicationContext() {
		return appContext;
	}

    public static EventPreferences getEventPreferences() {
        // Created on first use with whatever appContext holds at that moment; a later call to init
        // does not replace an instance already built.
        if (eventPreferences == null) {
            eventPreferences = new EventPreferences(appContext);
        }

        return eventPreferences;
    }
	
	public static FestUserPreferences getFestUserPreferences() {
	    if (festUserPreferences == null) {
	        festUserPreferences = new FestUserPreferences(appContext);
	    }
	    return festUserPreferences;
	}

    public static GCMPreferences getGCMPreferences() {
        if (gcmPreferences == null) {
            gcmPreferences = new GCMPreferences(appContext);
        }

        return gcmPreferences;
    }

    public static GlobalPreferences getGlobalPreferences() {
        if (globalPreferences == null) {
            globalPreferences = new GlobalPreferences(appContext);
        }

        return globalPreferences;
    }
	
	public static void init(Context appContext) {
		// Keeps only the application context, so the static field does not hold on to an Activity
		// passed in by the caller.
		PreferencesFactory.appContext = appContext.getApplicationContext();
	}
}
