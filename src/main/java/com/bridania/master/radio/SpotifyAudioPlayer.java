/*
 * Plays Spotify track URIs through the Spotify Android player SDK behind the FestAudioPlayer
 * interface. initializePlayer reads the stored token and client id and builds the SDK player once.
 * When the SDK reports it ready, the player gets its connectivity from the active network,
 * registers this object for playback and connection events, and tells the listener it is ready.
 * Calls made while a player already exists only log in again with the token. Playback requests are
 * sent to the SDK asynchronously while the inherited playing flag is updated at once, and SDK
 * playback events become listener callbacks for song end and lost permission.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Connectivity;
import com.spotify.sdk.android.player.PlaybackState;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

public class SpotifyAudioPlayer extends FestAudioPlayer implements Player.NotificationCallback, ConnectionStateCallback {

    public static final int REQUEST_CODE = 1337;

    public Context appContext;
    public SpotifyPlayer spotifyPlayer;
    public AudioPlayerListener listener;
    /**
     * Null or empty means no track has been started yet; play uses this to choose between starting
     * a URI and toggling pause and resume.
     */
    public String currentTrackUri = "";

    /**
     * The listener is cleared first, so SDK events arriving during teardown are dropped by the
     * null checks in onPlaybackEvent. destroyPlayer is given this object, the same owner passed to
     * Spotify.getPlayer in initializePlayer.
     */
    @Override
    public void destroy() {
        listener = null;
        setIsPlaying(false);

        if (spotifyPlayer != null) {
            Spotify.destroyPlayer(this);
            spotifyPlayer = null;
        }
    }

    /**
     * Returns the SDK position in milliseconds, narrowed from long to int, or 0 while there is no
     * player or playback state yet.
     */
    @Override
    public int getCurrentPosition() {
        return spotifyPlayer != null && spotifyPlayer.getPlaybackState() != null ? (int) spotifyPlayer.getPlaybackState().positionMs : 0;
    }

    /**
     * Reads the current track's duration in milliseconds from the SDK metadata, falling back to 0
     * when the player, the metadata or the current track is absent.
     */
    @Override
    public long getPlayingTrackDuration() {
        return spotifyPlayer != null && spotifyPlayer.getMetadata() != null && spotifyPlayer.getMetadata().currentTrack != null ? spotifyPlayer.getMetadata().currentTrack.durationMs : 0;
    }

    @Override
    public void initializePlayer(final Context context, AudioPlayerListener listener) {
        // The application context is kept rather than the caller's context; onPlaybackEvent later
        // uses it to load the permission error string.
        this.appContext = context.getApplicationContext();
        this.listener = listener;

        String mTokenStr = PreferencesFactory.getFestUserPreferences().getSpotifyToken();
        String CLIENT_ID = PreferencesFactory.getActiveAppPreferences().getSpotifyClientId();
        // The player is built only once, and only when a client id is stored. Without a client id
        // and without a player, nothing happens and the listener never receives onInitialized.
        if (spotifyPlayer == null && CLIENT_ID != null) {
            // Specify the SpotifyPlayer initialization parameters.
            Config playerConfig = new Config(context, mTokenStr, CLIENT_ID);

            // Initialize a new SpotifyPlayer.
            spotifyPlayer = Spotify.getPlayer(playerConfig, this, new SpotifyPlayer.InitializationObserver() {

                @Override
                public void onInitialized(SpotifyPlayer player) {
                    // Connectivity is taken from the network state at initialization time, mapped
                    // by getNetworkConnectivity.
                    spotifyPlayer.setConnectivityStatus(new Player.OperationCallback() {

                                                            @Override
                                                            public void onSuccess() {
                                                            }

                                                            @Override
                                                            public void onError(com.spotify.sdk.android.player.Error error) {
                                                            }

                                                        }, getNetworkConnectivity(context)
                    );

                    // Registering here routes SDK events to onPlaybackEvent and onPlaybackError,
                    // and login results to onLoginFailed and onLoggedIn.
                    spotifyPlayer.addNotificationCallback(SpotifyAudioPlayer.this);
                    spotifyPlayer.addConnectionStateCallback(SpotifyAudioPlayer.this);

                    // The listener is told last, so any playback it starts from this callback
                    // already has its event callbacks attached.
                    SpotifyAudioPlayer.this.listener.onInitialized();
                }

                @Override
                public void onError(Throwable error) {
                }
            });
        } else if (spotifyPlayer != null) {
            // The token was just reread from preferences, so a refreshed token replaces the one
            // the player was built with.
            spotifyPlayer.login(mTokenStr);
        }
    }

    @Override
    public void lowerVolume() {}

    @Override
    public void raiseVolume() {}

    @Override
    public void onLoginFailed(com.spotify.sdk.android.player.Error error) {
        listener.onLoginError();
    }

    @Override public void onLoggedIn() {}

    @Override public void onLoggedOut() {}

    @Override
    public void onTemporaryError() {}

    /**
     * Events are matched by enum name. When audio delivery finishes, the track has ended. A lost
     * permission is reported with a localized message.
     */
    @Override
    public void onPlaybackEvent(PlayerEvent event) {
        if (event.name().equals(PlayerEvent.kSpPlaybackNotifyAudioDeliveryDone.name())) {
            if (listener != null) {
                listener.onSongEnd();
            }
        } else if (event.name().equals(PlayerEvent.kSpPlaybackNotifyLostPermission.name())) {
            if (listener != null) {
                listener.onPermissionError(appContext.getString(R.string.spotify_permission_error_message));
            }
        }
    }

    @Override
    public void onPlaybackError(com.spotify.sdk.android.player.Error error) {
    }

    @Override public void onConnectionMessage(String s) {}

    @Override
    public void pause() {
        if (spotifyPlayer == null) {
            return;
        }
        spotifyPlayer.pause(new Player.OperationCallback() {

            @Override
            public void onSuccess() {}

            @Override
            public void onError(com.spotify.sdk.android.player.Error error) {
            }
        });
        // The flag is cleared immediately, without waiting for the SDK to confirm the pause.
        setIsPlaying(false);
    }

    @Override
    public void play(String streamUrl) {
        // Only the first call actually starts a URI, at track index 0 and position 0 ms. Later
        // calls ignore streamUrl and only toggle between pause and resume; a new track needs
        // playTrack.
        if (currentTrackUri == null || currentTrackUri.equals("")) {
            currentTrackUri = streamUrl;
            spotifyPlayer.playUri(new Player.OperationCallback() {

                @Override
                public void onSuccess() {}

                @Override
                public void onError(com.spotify.sdk.android.player.Error error) {
                }
            }, streamUrl, 0, 0);
            setIsPlaying(true);
            return;
        }
        // Already have a source
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Always replaces the current URI and starts it from the beginning. An SDK error clears the
     * playing flag that is set after the request.
     */
    @Override
    public void playTrack(String streamUrl) {
        currentTrackUri = streamUrl;

        spotifyPlayer.playUri(new Player.OperationCallback() {

            @Override
            public void onSuccess() {}

            @Override
            public void onError(com.spotify.sdk.android.player.Error error) {
                setIsPlaying(false);
            }
        }, streamUrl, 0, 0);
        setIsPlaying(true);
    }

    @Override
    public void resume() {
        // This guard keeps a second resume request from reaching the SDK while the flag already
        // says playing.
        if (isPlaying()) {
            return;
        }

        spotifyPlayer.resume(new Player.OperationCallback() {

            @Override
            public void onSuccess() {}

            @Override
            public void onError(com.spotify.sdk.android.player.Error error) {
            }
        });
        setIsPlaying(true);
    }

    @Override
    public void updateTrackPosition(final int newPosition) {
        if (spotifyPlayer != null) {
            PlaybackState state = spotifyPlayer.getPlaybackState();

            // Seeking is sent only while the SDK reports active playback, so a seek requested
            // while paused is dropped.
            if (state.isPlaying) {
                spotifyPlayer.seekToPosition(new Player.OperationCallback() {

                    @Override
                    public void onSuccess() {}

                    @Override
                    public void onError(com.spotify.sdk.android.player.Error error) {}
                }, newPosition);
            }
        }
    }

    // Maps the active network to the player's connectivity, offline when not connected.
    private Connectivity getNetworkConnectivity(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // fromNetworkType converts the ConnectivityManager type constant, such as wifi or
            // mobile, into the SDK's connectivity value.
            return Connectivity.fromNetworkType(activeNetwork.getType());
        } else {
            return Connectivity.OFFLINE;
        }
    }
}
