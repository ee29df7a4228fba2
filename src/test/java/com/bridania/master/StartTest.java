package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.push.gcm.GCMUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestCase {

    @Test
    public void launcherLoadsTheBundledPackageAndEndsOnTheLandingScreenAfterOnboarding() throws Exception {
        // A fresh install starts on onboarding, not on the landing screen; startAtLanding carries
        // the run on from there.
        assertEquals(OnboardingActivity.class, startApp().getClass());
        // The device has Google Play services: the start shows no dialog, and the app's push registration runs.
        assertNull(ShadowDialog.getLatestDialog());
        // A non-empty registration id shows that push registration ran during startApp, before any
        // onboarding step.
        assertFalse(GCMUtils.getRegistrationId().isEmpty());

        Activity landing = startAtLanding();

        assertEquals(LandingActivity.class, landing.getClass());
        // The artist count is read only after onboarding, so it covers every load on the way to
        // the landing screen.
        try (Cursor artists = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + Artist.LOADER.getTableName())) {
            assertEquals(6, artists.getCount());
        }
        act("drawer");
        View menu = landing.findViewById(R.id.menu_container);
        // The menu is checked only after the drawer is opened; its state before that is not
        // asserted.
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(landing.findViewById(R.id.festival_logo).isShown());
    }
}
