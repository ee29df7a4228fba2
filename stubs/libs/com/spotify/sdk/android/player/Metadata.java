// Stand-in for the unserved Spotify Android player SDK (com.spotify.sdk.android.player), a remote
// playback service: the player keeps play state and position on the main looper, and its login
// asks the Spotify Web API (system property spotify.api.url) for the account, refusing a
// non-premium one as the real service does.
package com.spotify.sdk.android.player;

public class Metadata {
    public final Track currentTrack;

    public Metadata(Track currentTrack) {
        this.currentTrack = currentTrack;
    }

    public static class Track {
        public final String uri;
        public final long durationMs;

        public Track(String uri, long durationMs) {
            this.uri = uri;
            this.durationMs = durationMs;
        }
    }
}
