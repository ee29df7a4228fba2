/*
 * Reports any error while fetching the Spotify user to the listener as HTTP 403 forbidden,
 * whatever the actual Throwable was.
 */
package app.spotify.auth;

import com.bridania.master.radio.spotify.SpotifyApiClient;

import io.reactivex.functions.Consumer;

import java.net.HttpURLConnection;

public final class SpotifyUserErrorConsumer implements Consumer<Throwable> {
    public final SpotifyApiClient.OnGetSpotifyUserInfoListener listener;

    public SpotifyUserErrorConsumer(SpotifyApiClient.OnGetSpotifyUserInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Throwable throwable) {
        listener.onError(HttpURLConnection.HTTP_FORBIDDEN);
    }
}
