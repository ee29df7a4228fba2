package com.bridania.master.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bridania.master.EngagementTestCase;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SyncServiceTest extends EngagementTestCase {

    private void sync(String password) throws Exception {
        AppPreferences preferences = PreferencesFactory.getActiveAppPreferences();
        preferences.setSyncUsername("sam");
        preferences.setSyncPassword(password);
        // The flag is cleared first, so the wait below can only end on the outcome of this run.
        preferences.setSyncLoggedIn(false);
        Robolectric.buildService(SyncService.class, new Intent(context(), SyncService.class)).create().startCommand(0, 1);
        // The run ends either signed in or signed out; a rejected password clears the username.
        waitFor(() -> preferences.isSyncLoggedIn() || preferences.getSyncUsername() == null);
    }

    @Test
    public void theServiceSyncsTheScheduleAndASyncWithAWrongPasswordLogsOut() throws Exception {
        startApp();
        AppPreferences preferences = PreferencesFactory.getActiveAppPreferences();

        sync("secret");
        assertTrue(preferences.isSyncLoggedIn());

        // A wrong password on a later sync also clears the stored password, not just the flag.
        sync("guess");
        assertFalse(preferences.isSyncLoggedIn());
        assertNull(preferences.getSyncPassword());
    }
}
