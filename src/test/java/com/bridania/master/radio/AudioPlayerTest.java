package com.bridania.master.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.AppTestCase;
import com.bridania.master.R;
import com.bridania.master.discover.BaseDiscoverFragment;
import com.bridania.master.playlist.PlaylistListActivity;
import com.bridania.master.radio.spotify.SpotifyLoginFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.standin.media.MediaPlayerHost;
import com.bridania.master.standin.media.SpotifyApiServer;
import com.bridania.master.standin.media.SpotifySwapServer;
import com.bridania.master.standin.media.SoundcloudServer;

import org.junit.After;
import org.junit.Test;

public class AudioPlayerTest extends AppTestCase {

    @After
    public void clearSetting() {
        System.clearProperty("soundcloud.api.url");
    }

    private static Fragment content(Activity screen) {
        // The cast fails for a screen that is not a FragmentActivity; the result is null if
        // nothing sits in content_frame.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The SoundCloud player of the drawer plays the festival's tracks through the service. */
    @Test
    public void soundcloudPlayerFromTheDrawerListsTheTracksPlaysAndPausesThroughTheServiceAndItsNotification() throws Exception {
        // Built with a null client id; the Discover test passes a real one.
        try (SoundcloudServer soundcloud = new SoundcloudServer(null)) {
            soundcloud.addTrack("riverside-sound", 1, "Opening Night", 45000, true);
            // The track added with false is left out of the player: three tracks are added, but
            // two are expected at 308.
            soundcloud.addTrack("riverside-sound", 2, "Unreleased Demo", 30000, false);
            soundcloud.addTrack("riverside-sound", 3, "Encore", 20000, true);
            System.setProperty("soundcloud.api.url", soundcloud.url());
            startAtLanding();
            act("drawer");
            Activity screen = act("tap:menu_soundcloud_player");
            assertEquals(AudioPlayerActivity.class, screen.getClass());
            AudioPlayerFragment player = (AudioPlayerFragment) content(screen);

            assertEquals(2, player.tracks.size());
            RecyclerView list = screen.findViewById(R.id.recycler_view);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("Opening Night", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
            assertEquals("riverside-sound", ((TextView) screen.findViewById(R.id.artist_name)).getText().toString());

            assertEquals(45000, MediaPlayerHost.prepare(player.tracks.get(0).streamUrl));
            act("tap:radio_play_pause");
            AudioPlayerService service = (AudioPlayerService) app.services.get(AudioPlayerService.class).get();
            assertTrue(service.player.isPlaying());
            assertEquals("0:45", ((TextView) screen.findViewById(R.id.ending_time)).getText().toString().trim());

            act("tap:radio_play_pause");
            assertFalse(service.player.isPlaying());

            // Leaving the screen puts the player in the notification.
            act("back");
            // After leaving the screen, the service must still be in the foreground with a
            // notification.
            Notification notification = shadowOf(service).getLastForegroundNotification();
            assertNotNull(notification);
            assertFalse(shadowOf(service).isForegroundStopped());
        }
    }

    /** A featured artist's card on Discover plays the artist's SoundCloud tracks through the service. */
    @Test
    public void discoverFeaturedArtistCardPlaysTheArtistsSoundcloudTrack() throws Exception {
        try (SoundcloudServer soundcloud = new SoundcloudServer("rsf-soundcloud-client")) {
            soundcloud.addTrack("the-lanterns", 7, "Harbour Lights", 40000, true);
            System.setProperty("soundcloud.api.url", soundcloud.url());
            // The stream URL carries the server's client id; its 40000 ms duration is prepared
            // before the app starts.
            assertEquals(40000, MediaPlayerHost.prepare(soundcloud.url() + "tracks/7/stream?client_id=rsf-soundcloud-client"));
            startAtLanding();
            act("drawer");
            Activity discover = act("tap:menu_discover");
            View card = null;
            for (Fragment page : ((FragmentActivity) discover).getSupportFragmentManager().getFragments()) {
                if (page instanceof BaseDiscoverFragment && "FEATURED_ARTISTS".equals(((BaseDiscoverFragment) page).categoryCode)) {
                    RecyclerView grid = ((BaseDiscoverFragment) page).recyclerView;
                    // The search begins at the second child, so child 0 is never checked.
                    for (int i = 1; i < grid.getChildCount(); i++) {
                        TextView name = grid.getChildAt(i).findViewById(R.id.discover_item_FestTextView);
                        // If several cards match, the last one wins; if none does, card stays null
                        // and the next line throws.
                        if ("The Lanterns".contentEquals(name.getText())) card = grid.getChildAt(i);
                    }
                }
            }
            View play = card.findViewById(R.id.discover_play_button);
            assertTrue(play.isShown());

            play.performClick();
            app.settle("play");

            AudioPlayerService service = (AudioPlayerService) app.services.get(AudioPlayerService.class).get();
            // Expects the service's player to be a StandardAudioPlayer; any other player type
            // fails the cast.
            assertTrue(((StandardAudioPlayer) service.player).mediaPlayer.isPlaying());
            assertEquals("Harbour Lights", service.mPlaylist.get(service.currentTrackIndex).title);
            Activity player = act("tap:radio_toolbar_icon");
            assertEquals("Harbour Lights", ((TextView) player.findViewById(R.id.track_title)).getText().toString());
        }
    }

    /** The Spotify player signed out: a playlist of the list opens the Spotify login. */
    @Test
    public void playlistsFromTheDrawerListTheFileAndOpenOneInTheSpotifyPlayerWhichAsksToLogIn() throws Exception {
        startAtLanding();
        act("drawer");
        Activity screen = act("tap:menu_playlists");
        assertEquals(PlaylistListActivity.class, screen.getClass());
        RecyclerView list = screen.findViewById(R.id.playlist_list_recycler);
        // The playlist file lists three playlists, and the first row is "Main Stage Anthems".
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Main Stage Anthems", ((TextView) list.getChildAt(0).findViewById(R.id.playlist_list_row_title)).getText().toString());

        Activity player = act("tapText:Chill Tent Sunset");

        assertEquals(AudioPlayerActivity.class, player.getClass());
        // The tapped playlist reaches the player as its Spotify URI.
        assertEquals("spotify:playlist:festchilltent", ((AudioPlayerActivity) player).data);
        assertTrue(content(player) instanceof SpotifyLoginFragment);
        assertTrue(player.findViewById(R.id.spotify_login_btn).isShown());
    }

    /** Spotify: a free account logs in from the login screen and gets the preview player. */
    @Test
    public void spotifyPlayerLogsInAFreeAccountAndOffersThePlaylistsPreviewsWithoutTheTrackList() throws Exception {
        // The swap server is built on the API server, and both close at the end of the block.
        try (SpotifyApiServer spotify = new SpotifyApiServer(); SpotifySwapServer swap = new SpotifySwapServer(spotify)) {
            spotify.addAccount("festfan", "Fest Fan", "US");
            spotify.addTrack("t1", "Lantern Light", "a1", "The Lanterns", "Lights", 180000);
            spotify.addTrack("t2", "Pulse", "a2", "Pulse Theory", "Theory", 200000);
            spotify.addPlaylist("festmainstage", "Main Stage Anthems", "The main stage", "t1", "t2");
            System.setProperty("spotify.api.url", spotify.url());
            System.setProperty("spotify.swap.url", swap.url());
            startAtLanding();
            act("drawer");
            Activity screen = act("tap:menu_spotify_player");
            assertTrue(content(screen) instanceof SpotifyLoginFragment);

            act("tap:spotify_login_btn");
            // Spotify's login page signs the account in; its login activity hands the code to the player.
            app.spotifyLogin(spotify.issueCode("festfan"));
            app.settle("login");

            AudioPlayerFragment player = (AudioPlayerFragment) content(screen);
            // A free account gets the no-playlist mode: two tracks, with the track list GONE.
            assertTrue(player.isNoPlaylistMode());
            assertEquals("festfan", PreferencesFactory.getFestUserPreferences().getSpotifyId());
            assertEquals(2, player.tracks.size());
            assertEquals(View.GONE, screen.findViewById(R.id.recycler_view).getVisibility());
            // Either track may be the current one, so the test only checks that the title is one
            // of the two.
            assertTrue(java.util.Arrays.asList("Lantern Light", "Pulse").contains(((TextView) screen.findViewById(R.id.track_title)).getText().toString()));
            // Each track lasts 180000 or 200000 ms, yet the end time reads 0:30, the preview
            // length.
            assertEquals("0:30", ((TextView) screen.findViewById(R.id.ending_time)).getText().toString().trim());
        } finally {
            // Cleared in finally so a failing assertion does not leave the Spotify URLs set for
            // later tests; the SoundCloud URL is cleared by the @After method instead.
            System.clearProperty("spotify.api.url");
            System.clearProperty("spotify.swap.url");
        }
    }
}
