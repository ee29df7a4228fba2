/*
 * Chains a Spotify token swap into a request for the current user's profile. A successful swap
 * response is saved, and then the profile is requested from the Spotify API URL plus "me/", with a
 * Bearer authorization header built from the swapped access token. An unsuccessful swap returns a
 * failing Single, so the chain goes to its error handling and never fetches the user.
 */
package app.spotify.auth;

import app.broadcast.TextHelper;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.radio.spotify.model.SpotifyUser;
import com.bridania.master.radio.spotify.model.SwapResponse;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import retrofit2.Response;

public final class SwapTokenMapper implements Function<Response<SwapResponse>, Single<Response<SpotifyUser>>> {
    public static final SwapTokenMapper instance = new SwapTokenMapper();

    @Override
    public Single<Response<SpotifyUser>> apply(Response<SwapResponse> response) {
        if (response.isSuccessful()) {
            SwapResponse swapResponse = response.body();
            // The swap is saved before the profile request is built, so the tokens stay stored
            // even if that request fails later.
            SpotifyUtils.saveSwapResponse(swapResponse);
            return FestApiClient.getInstance().getService().getSpotifyUser(SpotifyApiClient.apiUrl() + "me/",
                    TextHelper.newBuilder("Bearer ")
                            .append(swapResponse.getAccessToken()).toString());
        } else {
            return Single.error(new Throwable());
        }
    }
}
