// Stand-in for the unserved Spotify Android player SDK (com.spotify.sdk.android.player), a remote
// playback service: the player keeps play state and position on the main looper, and its login
// asks the Spotify Web API (system property spotify.api.url) for the account, refusing a
// non-premium one as the real service does.
package com.spotify.sdk.android.player;

public enum PlayerEvent {
    kSpPlaybackNotifyPlay,
    kSpPlaybackNotifyPause,
    kSpPlaybackNotifyTrackChanged,
    kSpPlaybackNotifyAudioDeliveryDone,
    kSpPlaybackNotifyLostPermission
}
