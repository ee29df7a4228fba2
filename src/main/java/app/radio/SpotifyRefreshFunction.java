/*
 * Stateless RxJava mapping step, shared through one static instance, that turns a Spotify token
 * refresh response into the next request: on success it stores the refresh result and returns the
 * call that fetches the current Spotify user.
 */
package app.radio;

import app.broadcast.TextHelper;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.radio.spotify.model.RefreshResponse;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import retrofit2.Response;

public final class SpotifyRefreshFunction implements Function {
    public static final SpotifyRefreshFunction instance = new SpotifyRefreshFunction();

    @Override
    public final Object apply(Object response) {
        if (!((Response) response).isSuccessful()) {
            // A non-2xx response becomes an error Single with no message, so downstream sees a
            // failure.
            return Single.error(new Throwable());
        }
        RefreshResponse refreshResponse = (RefreshResponse) ((Response) response).body();
        // Saved before the user request is built, so the stored refresh data is updated even if
        // that request fails.
        SpotifyUtils.saveRefreshResponse(refreshResponse);
        return FestApiClient.getInstance().getService().getSpotifyUser(SpotifyApiClient.apiUrl() + "me/", TextHelper.newBuilder("Bearer ").append(refreshResponse.getAccessToken()).toString());
    }
}
