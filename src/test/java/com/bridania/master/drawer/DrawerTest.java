package com.bridania.master.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.ShellTestCase;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.social.NewsAndSocialTabActivity;

import org.junit.Test;

public class DrawerTest extends ShellTestCase {

    @Test
    public void drawerEntriesOpenTheirScreensAndBackReturnsToTheLandingScreen() throws Exception {
        Activity landing = startAtLanding();
        assertEquals(LandingActivity.class, landing.getClass());

        // Each pair is a drawer entry id and the activity that entry must open.
        Object[][] entries = {{"menu_lineup", LineupTabActivity.class}, {"menu_news", NewsAndSocialTabActivity.class},
                {"menu_settings", SettingsActivity.class}, {"menu_nothing_here_yet", NothingHereYetActivity.class}};
        for (Object[] entry : entries) {
            Activity screen = openFromDrawer((String) entry[0]);
            assertEquals((String) entry[0], entry[1], screen.getClass());
            // The opened screen starts with its own drawer closed.
            assertFalse(((DrawerLayout) screen.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
            // Back must return the same landing instance, not a new one.
            assertSame(landing, act("back"));
            // the landing screen, whose drawer closed as the entry opened, is drawn again
            View root = landing.getWindow().getDecorView();
            // createBitmap rejects a width or height of 0, so this also requires the decor view to
            // have been laid out.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertNotNull(text(app.top(), "Home"));

        // The Lyft button on the landing screen sends a user without the Lyft app to its store page.
        landing.findViewById(R.id.lyft_button).performClick();
        Intent store = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is the base store URL followed directly by the Lyft package name.
        assertEquals(landing.getString(R.string.base_playstore_url) + landing.getString(R.string.lyft_package_name),
                store.getDataString());
    }
}
