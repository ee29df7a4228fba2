package com.bridania.master.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppTestCase;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.history.RadioHistoryActivity;
import com.bridania.master.standin.media.RadioServer;

import org.junit.After;
import org.junit.Test;

public class RadioTest extends AppTestCase {

    @After
    public void stopRadio() {
        // AudioPlayer is a shared instance that outlives each test, so its radio is stopped and
        // its history cleared.
        AudioPlayer.getInstance(context()).stopRadio();
        AudioPlayer.getInstance(context()).getHistory().clear();
    }

    @Test
    public void radioFromTheDrawerPlaysTheStationShowsItsSongInTheNotificationAndHistoryAndPauses() throws Exception {
        try (RadioServer radio = new RadioServer()) {
            radio.setSong("River Song", "The Ferrymen", "Low Water");
            startAtLanding();
            // Set after the app has started and before the radio screen opens, so the URLs go into
            // the active app's preferences.
            PreferencesFactory.getActiveAppPreferences().putString("RadioStreamUrl", radio.url("stream"));
            PreferencesFactory.getActiveAppPreferences().putString("RadioInfoUrl", radio.url("nowplaying.xml"));
            act("drawer");
            Activity screen = act("tap:menu_radio");
            assertEquals(RadioActivity.class, screen.getClass());

            act("tap:radio_playpause");

            AudioPlayer player = AudioPlayer.getInstance(context());
            assertTrue(player.isRadioPlaying());
            assertTrue(player.exoPlayer.getPlayWhenReady());
            assertEquals("River Song", ((TextView) screen.findViewById(R.id.radio_title)).getText().toString());
            // The artist is shown upper-cased.
            assertEquals("THE FERRYMEN", ((TextView) screen.findViewById(R.id.radio_artist)).getText().toString());
            NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
            // The playing notification is posted with id 123.
            Notification playing = shadowOf(notifications).getNotification(123);
            assertEquals("River Song", playing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // The song changes before the history opens; the history lists the newest song first,
            // so "Delta Blue" is at row 0 and "River Song" at row 1.
            radio.setSong("Delta Blue", "Mudlark", "Silt");
            Activity history = act("tap:radio_history");
            assertEquals(RadioHistoryActivity.class, history.getClass());
            ListView list = history.findViewById(android.R.id.list);
            assertEquals("Delta Blue", ((TextView) list.getChildAt(0).findViewById(R.id.radio_history_list_item_song)).getText().toString());
            assertEquals("River Song", ((TextView) list.getChildAt(1).findViewById(R.id.radio_history_list_item_song)).getText().toString());

            act("back");
            act("tap:radio_playpause");
            assertFalse(player.isRadioPlaying());
            // Pausing must remove notification 123.
            assertNull(shadowOf(notifications).getNotification(123));
        }
    }

    /** The parse mode setting picks the parser of the station's feed; NONE stops the polling. */
    @Test
    public void eachParseModeReadsTheFeedOfItsFormat() throws Exception {
        try (RadioServer radio = new RadioServer()) {
            radio.setSong("Night Ferry", "Harbour Lights", "Tides");
            startApp();
            AudioPlayer player = AudioPlayer.getInstance(context());
            // Each row holds a parse mode, its feed, and the expected album; the OSL feed gives an
            // empty album.
            String[][] modes = {{"DEFAULT", "nowplaying.xml", "Tides"}, {"OSL", "osl.xml", ""}, {"IHEART", "iheart.json", "Tides"}};
            for (String[] mode : modes) {
                // The parse mode is read from the global preferences, while the feed URL comes
                // from the active app's preferences.
                PreferencesFactory.getGlobalPreferences().putString("RadioParseMode", mode[0]);
                PreferencesFactory.getActiveAppPreferences().putString("RadioInfoUrl", radio.url(mode[1]));
                // doInBackground is called directly on this thread, so the result is available
                // without running the task.
                AudioPlayer.RadioHistorySongItem song = player.new RadioInfoTask().doInBackground();
                assertEquals(mode[0], "Night Ferry", song.song);
                assertEquals(mode[0], "Harbour Lights", song.artist);
                assertEquals(mode[0], mode[2], song.album);
            }
            // A feed in another format than the mode's gives no song.
            PreferencesFactory.getActiveAppPreferences().putString("RadioInfoUrl", radio.url("iheart.json"));
            PreferencesFactory.getGlobalPreferences().putString("RadioParseMode", "OSL");
            assertNull(player.new RadioInfoTask().doInBackground());
            PreferencesFactory.getGlobalPreferences().putString("RadioParseMode", "NONE");
            // With NONE there is no metadata at all.
            assertNull(player.getMostCurrentMetaData());
        }
    }

    @Test
    public void withoutANetworkTheStreamDoesNotStart() throws Exception {
        startAtLanding();
        Activity screen = open(RadioActivity.class, null);
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed after the screen opens and before the tap.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        act("tap:radio_playpause");

        assertFalse(AudioPlayer.getInstance(context()).isRadioPlaying());
        // The title keeps the radio_start text, showing the stream never began.
        assertEquals(context().getString(R.string.radio_start), ((TextView) screen.findViewById(R.id.radio_title)).getText().toString());
    }
}
