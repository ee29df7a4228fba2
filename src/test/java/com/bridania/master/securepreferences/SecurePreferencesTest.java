package com.bridania.master.securepreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The same file read without SecurePreferences, to see the stored form.
     */
    private SharedPreferences plainStore() {
        return context.getSharedPreferences(SecurePreferences.STORE_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void valuesAreStoredEncryptedAndReadBackByANewInstance() {
        Set<String> tags = new HashSet<>(Arrays.asList("rock", "jazz"));
        new SecurePreferences(context).edit()
                .putString("GlobalPreferences_SyncPassword", "hunter2")
                .putBoolean("android.permission.CAMERA", true)
                .putInt("count", 7)
                .putLong("since", 1700000000000L)
                .putFloat("ratio", 0.5f)
                .putStringSet("tags", tags)
                .commit();

        String stored = plainStore().getString("GlobalPreferences_SyncPassword", null);
        // The stored form must not hold the plain value.
        assertFalse(stored.contains("hunter2"));
        // a fresh IV each time: the same value is stored differently
        new SecurePreferences(context).edit().putString("again", "hunter2").commit();
        assertNotEquals(stored, plainStore().getString("again", null));

        // A new instance decrypts what an earlier one wrote, so the key outlives the instance.
        SharedPreferences reread = new SecurePreferences(context);
        assertEquals("hunter2", reread.getString("GlobalPreferences_SyncPassword", null));
        assertTrue(reread.getBoolean("android.permission.CAMERA", false));
        assertEquals(7, reread.getInt("count", 0));
        assertEquals(1700000000000L, reread.getLong("since", 0));
        assertEquals(0.5f, reread.getFloat("ratio", 0), 0);
        assertEquals(tags, reread.getStringSet("tags", null));
        // Seven entries: the six written together plus "again".
        assertEquals(7, reread.getAll().size());
    }

    @Test
    public void absentRemovedOrTamperedValuesReadAsTheDefault() {
        SharedPreferences prefs = new SecurePreferences(context);
        prefs.edit().putString("name", "Ada").putString("other", "x").commit();
        assertEquals("none", prefs.getString("missing", "none"));

        prefs.edit().remove("name").commit();
        assertFalse(prefs.contains("name"));
        assertEquals("none", prefs.getString("name", "none"));

        // Written straight to the file, this value never went through the encryption, so it cannot
        // be decrypted.
        plainStore().edit().putString("other", "bm90IGVuY3J5cHRlZA==").commit();
        // A value that fails to decrypt reads as the default rather than raising an error.
        assertEquals("none", prefs.getString("other", "none"));

        prefs.edit().clear().commit();
        // Clearing through SecurePreferences empties the file as well.
        assertTrue(prefs.getAll().isEmpty());
    }
}
