package com.bridania.master.preferences;

import android.content.Context;

/**
 * The bingo card state of one app: which squares are done and their photos, under the caller's
 * keys.
 */
public class CysaTraPreferences extends AppAwarePreferences {

    /**
     * The store is named "CysaTraPreferences_" plus the app id. The accessors below pass the
     * caller's keys through unchanged, so keys must be unique within one app's card.
     */
    public CysaTraPreferences(Context context, int appId) {
        super(context, CysaTraPreferences.class.getSimpleName(), appId);
    }

    public boolean getBingoBoolean(String key, boolean def) {
        return getBoolean(key, def);
    }

    public String getBingoString(String key, String def) {
        return getString(key, def);
    }

    public void putBingoBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public void putBingoString(String key, String value) {
        putString(key, value);
    }
}
