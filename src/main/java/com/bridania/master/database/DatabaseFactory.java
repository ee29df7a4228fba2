package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityDatabase;

import java.util.HashMap;

/**
 * Opens each database once and keeps it: one content database per app id, one user database and
 * one proximity database per app id. The no-argument getters use the active app.
 */
public class DatabaseFactory {

    public static final String APP_DATABASE_PREFIX = "AppDatabase-";
    public static final String USER_DATABASE_PREFIX = "UserDatabase-";

    private static Context context;
    /**
     * Keyed by app id. The proximity map uses Integer keys because it is filled from the int
     * active app id; a Long key would never match it.
     */
    private static final HashMap<Long, AppDatabase> appDatabases = new HashMap<>();
    private static final HashMap<Long, UserDatabase> userDatabases = new HashMap<>();
    private static final HashMap<Integer, ProximityDatabase> proximityDatabases = new HashMap<>();

    /**
     * Starts afresh for this application: databases opened for an earlier one are dropped.
     */
    public static synchronized void init(Context applicationContext) {
        // The application context is kept so the cached databases hold no screen; the given
        // context is used when it has none.
        context = applicationContext.getApplicationContext() != null
                ? applicationContext.getApplicationContext() : applicationContext;
        // Later getters open fresh instances against the new context.
        appDatabases.clear();
        userDatabases.clear();
        proximityDatabases.clear();
    }

    /**
     * The content database of the active app.
     */
    public static AppDatabase getAppDatabase() {
        // The int active app id widens to long here, matching the keys getAppDatabase(long)
        // stores.
        return getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId());
    }

    /**
     * Synchronized so two threads asking at once get one shared instance rather than two open on
     * the same file.
     */
    public static synchronized AppDatabase getAppDatabase(long appId) {
        AppDatabase database = appDatabases.get(appId);
        if (database == null) {
            // The file name is prefix plus id: app 7 uses AppDatabase-7.
            database = new AppDatabase(context, APP_DATABASE_PREFIX + appId);
            appDatabases.put(appId, database);
        }
        return database;
    }

    /**
     * The master app's content database, which promoter apps share news and feeds through.
     */
    public static AppDatabase getGlobalDatabase() {
        // Same cache as getAppDatabase, so when the master app is active both return one instance.
        return getAppDatabase(PreferencesFactory.getGlobalPreferences().getMasterAppId());
    }

    /**
     * The user's own data (likes, schedule, saved items, selected categories) for the active app,
     * kept apart from the content database that each package download rewrites.
     */
    public static synchronized UserDatabase getUserDatabase() {
        long appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        UserDatabase database = userDatabases.get(appId);
        if (database == null) {
            database = new UserDatabase(context, USER_DATABASE_PREFIX + appId);
            userDatabases.put(appId, database);
        }
        return database;
    }

    public static synchronized ProximityDatabase getProximityDatabase() {
        int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        ProximityDatabase database = proximityDatabases.get(appId);
        if (database == null) {
            database = new ProximityDatabase(context, appId);
            proximityDatabases.put(appId, database);
        }
        return database;
    }
}
