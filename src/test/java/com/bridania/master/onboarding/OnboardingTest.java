package com.bridania.master.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import com.bridania.master.view.FestToggle;

import com.bridania.master.EngagementTestCase;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import org.junit.Test;

public class OnboardingTest extends EngagementTestCase {

    @Test
    public void acceptingLocationMovesOnAndTheLastPageRoutesToLandingForGood() throws Exception {
        // With location already granted, accepting the location page moves on without asking for
        // permission.
        shadowOf((android.app.Application) context()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Activity onboarding = startApp();
        assertEquals(OnboardingActivity.class, onboarding.getClass());

        FestToggle toggle = onboarding.findViewById(R.id.location_toggle);
        // The toggle may start checked, and a tap then would turn it off.
        if (!toggle.isChecked()) act("tap:location_toggle");
        act("tap:location_accept_btn");
        // Accepting location leads to the on-site notification page.
        assertNotNull(onboarding.findViewById(R.id.onboarding_onsite_notification_disable_btn));
        // the push tag page beside it holds each button it binds
        for (int id : new int[] {R.id.push_tag_save_selection_btn, R.id.gps_notification_status, R.id.push_tag_select_all_container, R.id.push_tag_status_btn}) {
            assertTrue(onboarding.findViewById(id).hasOnClickListeners());
        }

        // One skip per page, in the order the pages show; the sharing and Spotify pages come last.
        for (String skip : new String[] {"onboarding_onsite_notification_disable_btn", "onboarding_pushtag_disable_btn",
                "social_disable_btn", "onboarding_share_setup_disable_btn", "spotify_login_skip_btn"}) {
            act("tap:" + skip);
        }
        assertEquals(LandingActivity.class, app.top().getClass());
        // The onboarding finishes instead of staying beneath the landing screen.
        assertTrue(onboarding.isFinishing());
        // This flag is what sends later starts past the onboarding.
        assertTrue(PreferencesFactory.getGlobalPreferences().isOnboardingComplete());

        // The next start goes past onboarding to the landing screen.
        assertEquals(LandingActivity.class, startApp().getClass());
    }

    @Test
    public void turningBluetoothOnFromTheOnSitePageSavesTheOptIn() throws Exception {
        shadowOf((android.app.Application) context()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        startApp();
        act("tap:location_accept_btn");
        // Bluetooth is off: accepting asks to turn it on, and "Turn on" moves to the next page.
        act("tap:onboarding_onsite_notification_accept_btn");
        act("dialog:Turn on");
        // "Turn on" both switches Bluetooth on and saves the presence opt-in.
        assertTrue(Utils.hasBluetoothOn());
        assertTrue(PreferencesFactory.getGlobalPreferences().hasUserEnabledPresence());
    }
}
