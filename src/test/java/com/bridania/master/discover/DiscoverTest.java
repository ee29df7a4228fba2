package com.bridania.master.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.ShellTestCase;
import com.bridania.master.discover.nowandnext.NowAndNextActivity;
import com.bridania.master.util.TimeUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

public class DiscoverTest extends ShellTestCase {

    @Test
    public void landingCountsDownToTheFestivalAndDiscoverShowsTheTabsTheSettingsEnable() throws Exception {
        Activity landing = startAtLanding();
        long festivalStart = bundledPackage().getAsJsonArray("root").get(0).getAsJsonObject().getAsJsonObject("Settings")
                .get("Countdown").getAsLong();
        // Countdown is in Unix seconds; whole days left are truncated. Example: 200000 seconds
        // ahead shows "2".
        assertEquals(String.valueOf((festivalStart - System.currentTimeMillis() / 1000) / 86400),
                ((TextView) landing.findViewById(R.id.countdown_days_text_view)).getText().toString());

        Activity discover = openFromDrawer("menu_discover");

        assertEquals(DiscoverMultiActivityV3.class, discover.getClass());
        for (String tab : new String[] {"Featured", "Featured artists", "Lineup", "Most scheduled", "Most liked", "Featured vendors", "Featured news"}) {
            assertNotNull(tab, text(discover, tab));
        }
        assertNotNull(text(discover, "The Lanterns"));
    }

    @Test
    public void nowAndNextListsTheEventPlayingNowAndNotTheOthers() throws Exception {
        JsonObject pkg = bundledPackage();
        long now = TimeUtils.getCurrentUserTimeAsFestivalTime();
        for (JsonElement event : section(pkg, "Events")) {
            JsonObject e = event.getAsJsonObject();
            // Only event 102 is moved to now; the others keep their package times, so The Lanterns
            // must not be listed.
            if (e.get("EventId").getAsInt() == 102) {
                // half a day either side, whichever zone the user's clock is read in
                e.addProperty("StartTime", now - 43200);
                e.addProperty("EndTime", now + 43200);
            }
        }
        servePackage(pkg);
        startAtLanding();

        Activity nowAndNext = openFromDrawer("menu_now_and_next");

        assertEquals(NowAndNextActivity.class, nowAndNext.getClass());
        assertNotNull(text(nowAndNext, "Mara Velez"));
        assertNull(text(nowAndNext, "The Lanterns"));
    }
}
