/*
 * Handles a Spotify playlist fetch for the audio player fragment. Errors split into an
 * authorization path for code 401 and a generic error for every other code. A finished playlist is
 * checked for tracks, cut down to playable previews when the user lacks premium, shuffled in
 * no-playlist mode, and then shown.
 */
package app.radio;

import com.bridania.master.radio.AudioPlayerFragment;
import com.bridania.master.radio.FestAudioConstants;
import com.bridania.master.radio.Playlist;
import com.bridania.master.radio.Track;
import com.bridania.master.radio.spotify.SpotifyApiClient;

import java.util.ArrayList;
import java.util.Collections;

public class SpotifyPlaylistListener implements SpotifyApiClient.OnSpotifyPlaylistListener {
    public final AudioPlayerFragment fragment;

    public SpotifyPlaylistListener(AudioPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int errorCode) {
        // 401 is the HTTP Unauthorized status; it goes to the fragment's auth-failure callback
        // rather than being shown as an error.
        if (errorCode == 401) {
            this.fragment.spotifyAuthListener.onSpotifyAuthFailed();
            return;
        }
        this.fragment.errorListener.onError(FestAudioConstants.ERROR_GENERIC);
    }

    @Override
    public void onFinished(Playlist playlist) {
        if (playlist.trackList.size() == 0) {
            this.fragment.errorListener.onError(FestAudioConstants.ERROR_NO_TRACKS);
            return;
        }
        if (!this.fragment.isSpotifyPremium) {
            // Without premium only tracks with a stream URL are kept, limited to 30 seconds
            ArrayList<Track> tracks = new ArrayList<>();
            for (Track track : playlist.trackList) {
                // Compares with the literal text "null", not a null reference; a streamUrl that is
                // an actual null would throw here.
                if (!track.streamUrl.equals("null")) {
                    if (!this.fragment.isSpotifyPremium) {
                        track.duration = 30000;
                    }
                    tracks.add(track);
                }
            }
            // The playlist's own list is replaced, so the filtered tracks are what the later steps
            // shuffle and show.
            playlist.trackList = tracks;
            // Example: five tracks whose streamUrl is all "null" leave an empty list, reported as
            // no preview tracks rather than no tracks.
            if (tracks.size() == 0) {
                this.fragment.errorListener.onError(FestAudioConstants.ERROR_NO_PREVIEW_TRACKS);
                return;
            }
        }
        if (this.fragment.isNoPlaylistMode()) {
            // Shuffling reorders playlist.trackList itself before it is shown.
            Collections.shuffle(playlist.trackList);
        }
        this.fragment.showTracks(playlist.trackList, true);
    }
}
