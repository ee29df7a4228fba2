// Stand-in for the unserved Spotify Android player SDK (com.spotify.sdk.android.player), a remote
// playback service: the player keeps play state and position on the main looper, and its login
// asks the Spotify Web API (system property spotify.api.url) for the account, refusing a
// non-premium one as the real service does.
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class SpotifyPlayer implements Player {

    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable error);
    }

    private final Config config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<NotificationCallback> notificationCallbacks = new CopyOnWriteArrayList<>();
    private final List<ConnectionStateCallback> connectionCallbacks = new CopyOnWriteArrayList<>();
    private final Runnable deliveryDone = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            playing = false;
            notifyEvent(PlayerEvent.kSpPlaybackNotifyAudioDeliveryDone);
        }
    };

    private boolean loggedIn;
    private boolean shutDown;
    private Connectivity connectivity = Connectivity.WIRELESS;
    private String currentUri;
    private long durationMs;
    private boolean playing;
    private long positionMs;
    private long resumedAt;

    SpotifyPlayer(Config config) {
        this.config = config;
    }

    void initialize(final InitializationObserver observer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.onInitialized(SpotifyPlayer.this);
                login(config.oauthToken);
            }
        });
    }

    void shutdown() {
        shutDown = true;
        playing = false;
        loggedIn = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void setConnectivityStatus(OperationCallback callback, Connectivity connectivity) {
        this.connectivity = connectivity;
        callback.onSuccess();
    }

    public void addNotificationCallback(NotificationCallback callback) {
        notificationCallbacks.add(callback);
    }

    public void addConnectionStateCallback(ConnectionStateCallback callback) {
        connectionCallbacks.add(callback);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Looks the account up on the Web API off the main thread; only a premium account may stream.
     */
    @Override
    public boolean login(final String oauthToken) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Error error;
                try {
                    JSONObject me = new JSONObject(get("me", oauthToken));
                    error = "premium".equals(me.optString("product")) ? null : Error.kSpErrorNeedsPremium;
                } catch (Exception e) {
                    error = Error.kSpErrorLoginBadCredentials;
                }
                final Error result = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (shutDown) {
                            return;
                        }
                        loggedIn = result == null;
                        for (ConnectionStateCallback callback : connectionCallbacks) {
                            if (result == null) {
                                callback.onLoggedIn();
                            } else {
                                callback.onLoginFailed(result);
                            }
                        }
                    }
                });
            }
        }).start();
        return true;
    }

    @Override
    public void playUri(OperationCallback callback, final String uri, int index, int positionMs) {
        if (!loggedIn || connectivity == Connectivity.OFFLINE) {
            callback.onError(loggedIn ? Error.kSpErrorFailed : Error.kSpErrorUninitialized);
            return;
        }
        handler.removeCallbacks(deliveryDone);
        currentUri = uri;
        durationMs = 0;
        this.positionMs = positionMs;
        playing = true;
        resumedAt = SystemClock.uptimeMillis();
        callback.onSuccess();
        notifyEvent(PlayerEvent.kSpPlaybackNotifyTrackChanged);
        notifyEvent(PlayerEvent.kSpPlaybackNotifyPlay);
        fetchDuration(uri);
    }

    @Override
    public void pause(OperationCallback callback) {
        if (playing) {
            positionMs = currentPosition();
            playing = false;
            handler.removeCallbacks(deliveryDone);
            notifyEvent(PlayerEvent.kSpPlaybackNotifyPause);
        }
        callback.onSuccess();
    }

    @Override
    public void resume(OperationCallback callback) {
        if (currentUri == null) {
            callback.onError(Error.kSpErrorFailed);
            return;
        }
        if (!playing) {
            playing = true;
            resumedAt = SystemClock.uptimeMillis();
            scheduleEnd();
            notifyEvent(PlayerEvent.kSpPlaybackNotifyPlay);
        }
        callback.onSuccess();
    }

    @Override
    public void seekToPosition(OperationCallback callback, int positionMs) {
        this.positionMs = positionMs;
        resumedAt = SystemClock.uptimeMillis();
        scheduleEnd();
        callback.onSuccess();
    }

    @Override
    public PlaybackState getPlaybackState() {
        return new PlaybackState(playing, currentPosition());
    }

    @Override
    public Metadata getMetadata() {
        return new Metadata(currentUri == null ? null : new Metadata.Track(currentUri, durationMs));
    }

    private long currentPosition() {
        long position = playing ? positionMs + SystemClock.uptimeMillis() - resumedAt : positionMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(deliveryDone);
        if (playing && durationMs > 0) {
            handler.postDelayed(deliveryDone, Math.max(0, durationMs - currentPosition()));
        }
    }

    /**
     * A track's length comes from the Web API's track object ("spotify:track:ID").
     */
    private void fetchDuration(final String uri) {
        final String[] parts = uri.split(":");
        if (parts.length < 3 || !"track".equals(parts[1])) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long duration = new JSONObject(get("tracks/" + parts[2], config.oauthToken)).getLong("duration_ms");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (uri.equals(currentUri)) {
                                durationMs = duration;
                                scheduleEnd();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void notifyEvent(PlayerEvent event) {
        for (NotificationCallback callback : notificationCallbacks) {
            callback.onPlaybackEvent(event);
        }
    }

    private static String get(String path, String token) throws IOException {
        URL url = new URL(System.getProperty("spotify.api.url", "https://api.spotify.com/v1/") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestProperty("Authorization", "Bearer " + token);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
