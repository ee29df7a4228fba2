// Stand-in for the unserved Spotify Android player SDK (com.spotify.sdk.android.player), a remote
// playback service: the player keeps play state and position on the main looper, and its login
// asks the Spotify Web API (system property spotify.api.url) for the account, refusing a
// non-premium one as the real service does.
package com.spotify.sdk.android.player;

public interface Player {

    interface NotificationCallback {
        void onPlaybackEvent(PlayerEvent event);

        void onPlaybackError(Error error);
    }

    interface OperationCallback {
        void onSuccess();

        void onError(Error error);
    }

    boolean login(String oauthToken);

    void playUri(OperationCallback callback, String uri, int index, int positionMs);

    void pause(OperationCallback callback);

    void resume(OperationCallback callback);

    void seekToPosition(OperationCallback callback, int positionMs);

    PlaybackState getPlaybackState();

    Metadata getMetadata();
}
