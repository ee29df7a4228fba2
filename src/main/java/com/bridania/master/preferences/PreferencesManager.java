/*
 * Wraps one SharedPreferences store for typed reads and writes, plus shortcuts to the app's
 * resource values. The constructor picks the backing store from a resource flag: a
 * SecurePreferences instance, or a private file named after prefsName. Every key is built as
 * keyPrefix, an underscore, then the caller's name, so with prefix "Social" and name "x" the
 * stored key is "Social_x", and in the plain file it is "_x". Each write opens a new editor and
 * commits at once, returning the commit result, and doubles travel as strings.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridania.master.R;
import com.bridania.master.securepreferences.SecurePreferences;

import app.broadcast.TextHelper;

public class PreferencesManager {

    public Context appContext;
    public String prefsName;
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;
    public String keyPrefix;

    public PreferencesManager(Context context, String prefsName) {
        this.appContext = context.getApplicationContext();
        this.prefsName = prefsName;

        // The encrypted store is shared, so keys there carry the preferences name as prefix
        if (context.getResources().getBoolean(R.bool.GP_ENCRYPTED_SHARED_PREF)) {
            keyPrefix = this.prefsName;
            this.prefs = new SecurePreferences(context);
        } else {
            keyPrefix = "";
            this.prefs = this.appContext.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        }

        // Replaced by a fresh editor on every write, so this first one only matters until the
        // first put, clear or remove.
        this.editor = prefs.edit();
    }

    /**
     * Clears every entry in the backing store, not only keys carrying keyPrefix; apply writes in
     * the background and reports no result.
     */
    public void clear() {
        this.editor = prefs.edit();
        this.editor.clear();
        this.editor.apply();
    }

    public boolean contains(String name) {
        return this.prefs.contains(keyPrefix + "_" + name);
    }

    public boolean getBoolean(String name, boolean def) {
        return this.prefs.getBoolean(TextHelper.appendThreeStrings(new StringBuilder(), keyPrefix, "_", name), def);
    }

    public Context getContext() {
        return this.appContext;
    }

    public double getDouble(String name, double def) {
        // A null default lets a missing key be told apart from a stored value, since doubles are
        // kept as strings by putDouble.
        String defaultDouble = null;
        String stringDouble =  prefs.getString(TextHelper.appendThreeStrings(new StringBuilder(), keyPrefix, "_", name), defaultDouble);
        
        if (stringDouble != null) {
            // Round-trips the text from putDouble, e.g. 2.5 is stored as "2.5" and read back as
            // 2.5; text that does not parse throws NumberFormatException.
            return Double.valueOf(stringDouble);
        } else {
            return def;
        }
    }

    public float getFloat(String name, float def) {
        return this.prefs.getFloat(TextHelper.appendThreeStrings(new StringBuilder(), keyPrefix, "_", name), def);
    }

    public int getInt(String name, int def) {
        return this.prefs.getInt(TextHelper.appendThreeStrings(new StringBuilder(), keyPrefix, "_", name), def);
    }

    public long getLong(String name, long def) {
        return this.prefs.getLong(TextHelper.appendThreeStrings(new StringBuilder(), keyPrefix, "_", name), def);
    }

    /**
     * Resource lookups read the app's bundled values and never touch the preference store.
     */
    public boolean getResBoolean(int id) {
        return this.appContext.getResources().getBoolean(id);
    }

    public int getResColor(int id) {
        return this.appContext.getResources().getColor(id);
    }

    public int getResInteger(int id) {
        return this.appContext.getResources().getInteger(id);
    }

    public String getResString(int id) {
		return this.appContext.getResources().getString(id);
	}

    public String getResString(int id, int param) {
        // Formats the resource string with param as its single format argument.
        return this.appContext.getResources().getString(id, param);
    }

    public String getResString(int id, String param) {
        return this.appContext.getResources().getString(id, param);
    }

    public String[] getResStringArray(int id) {
        return this.appContext.getResources().getStringArray(id);
    }

    public String getString(String name, String def) {
        return this.prefs.getString(TextHelper.appendThreeStrings(new StringBuilder(), keyPrefix, "_", name), def);
    }

    public boolean putBoolean(String name, boolean value) {
        this.editor = this.prefs.edit();
        this.editor.putBoolean(TextHelper.appendThreeStrings(new StringBuilder(), keyPrefix, "_", name), value);
        // commit writes synchronously and returns false if the write failed, which callers can
        // check.
        return this.editor.commit();
    }

    public boolean putDouble(String name, double value) {
        this.editor = prefs.edit();
        this.editor.putString(TextHelper.appendThreeStrings(new StringBuilder(), keyPrefix, "_", name), String.valueOf(value));
        return this.editor.commit();
    }

    public boolean putFloat(String name, float value) {
        this.editor = prefs.edit();
        this.editor.putFloat(TextHelper.appendThreeStrings(new StringBuilder(), keyPrefix, "_", name), value);
        return this.editor.commit();
    }

    public boolean putInt(String name, int value) {
        this.editor = prefs.edit();
        this.editor.putInt(TextHelper.appendThreeStrings(new StringBuilder(), keyPrefix, "_", name), value);
        return this.editor.commit();
    }

    public boolean putLong(String name, long value) {
        this.editor = prefs.edit();
        this.editor.putLong(TextHelper.appendThreeStrings(new StringBuilder(), keyPrefix, "_", name), value);
        return this.editor.commit();
    }

    public boolean putString(String name, String value) {
        this.editor = prefs.edit();
        this.editor.putString(TextHelper.appendThreeStrings(new StringBuilder(), keyPrefix, "_", name), value);
        return this.editor.commit();
    }

    public void remove(String name) {
        this.editor = prefs.edit();
        // The commit result is dropped here, unlike in the put methods.
        this.editor.remove(keyPrefix + "_" + name);
        this.editor.commit();
    }
}
