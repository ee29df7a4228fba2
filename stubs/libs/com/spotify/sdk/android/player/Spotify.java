// Stand-in for the unserved Spotify Android player SDK (com.spotify.sdk.android.player), a remote
// playback service: the player keeps play state and position on the main looper, and its login
// asks the Spotify Web API (system property spotify.api.url) for the account, refusing a
// non-premium one as the real service does.
package com.spotify.sdk.android.player;

import java.util.IdentityHashMap;
import java.util.Map;

public final class Spotify {

    private static final Map<Object, SpotifyPlayer> players = new IdentityHashMap<>();

    private Spotify() {
    }

    /**
     * Returns the owner's player, building it first; the observer hears of it on the main looper
     * and the player then logs in with the config's token.
     */
    public static synchronized SpotifyPlayer getPlayer(Config config, Object owner, SpotifyPlayer.InitializationObserver observer) {
        SpotifyPlayer player = players.get(owner);
        if (player == null) {
            player = new SpotifyPlayer(config);
            players.put(owner, player);
        }
        player.initialize(observer);
        return player;
    }

    public static synchronized void destroyPlayer(Object owner) {
        SpotifyPlayer player = players.remove(owner);
        if (player != null) {
            player.shutdown();
        }
    }
}
