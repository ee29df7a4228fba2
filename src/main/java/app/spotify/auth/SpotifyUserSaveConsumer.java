/*
 * Handles the Spotify user response. A successful body is saved through SpotifyUtils, and then the
 * listener is told the fetch finished. Any unsuccessful status is reported to the listener as HTTP
 * 403 forbidden, whatever the real status code was.
 */
package app.spotify.auth;

import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.radio.spotify.model.SpotifyUser;

import io.reactivex.functions.Consumer;

import java.net.HttpURLConnection;

import retrofit2.Response;

public final class SpotifyUserSaveConsumer implements Consumer<Response<SpotifyUser>> {
    public final SpotifyApiClient.OnGetSpotifyUserInfoListener listener;

    public SpotifyUserSaveConsumer(SpotifyApiClient.OnGetSpotifyUserInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Response<SpotifyUser> response) {
        if (response.isSuccessful()) {
            // The user is saved before onFinished is called, so the listener can already read the
            // stored user.
            SpotifyUtils.saveSpotifyUser(response.body());
            listener.onFinished();
        } else {
            listener.onError(HttpURLConnection.HTTP_FORBIDDEN);
        }
    }
}
