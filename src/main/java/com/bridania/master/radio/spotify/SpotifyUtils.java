/*
 * Handles the Spotify login round trip and stores its results in user preferences. loginToSpotify
 * opens the Spotify authorization screen and asks for an authorization code. The activity result
 * must then reach setSpotifyToken, which exchanges the code at the festival API's swap endpoint
 * and passes the outcome to consumers holding the listener. The save methods write the tokens and
 * profile fields that SpotifyApiClient and SpotifyJsonRequest read back.
 */
package com.bridania.master.radio.spotify;

import android.app.Activity;
import android.content.Intent;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.model.RefreshResponse;
import com.bridania.master.radio.spotify.model.SpotifyUser;
import com.bridania.master.radio.spotify.model.SwapResponse;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

import app.spotify.auth.SpotifyUserSaveConsumer;
import app.spotify.auth.SpotifyUserErrorConsumer;
import app.spotify.auth.SwapTokenMapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SpotifyUtils {

    public static final String TAG = "Spotify Utils";

    public static void loginToSpotify(Activity activity) {
        String clientId = PreferencesFactory.getActiveAppPreferences().getSpotifyClientId();
        String redirectUri = PreferencesFactory.getActiveAppPreferences().getSpotifyRedirectUri();
        // If either value is null, nothing opens and no callback runs.
        if (clientId != null && redirectUri != null) {
            AuthenticationRequest.Builder builder =
                    new AuthenticationRequest.Builder(clientId, AuthenticationResponse.Type.CODE, redirectUri);

            builder.setScopes(new String[]{"user-read-private", "playlist-read-private", "streaming", "user-read-email"});
            AuthenticationRequest request = builder.build();

            // 1138 is the request code of the Spotify login activity
            AuthenticationClient.openLoginActivity(activity, 1138, request);
        }
    }

    public static void saveRefreshResponse(RefreshResponse refreshResponse) {
        // Only the access token is replaced, and the stored refresh token is left as it was.
        PreferencesFactory.getFestUserPreferences().setSpotifyToken(refreshResponse.getAccessToken());
    }

    public static void saveSpotifyUser(SpotifyUser spotifyUser) {
        PreferencesFactory.getFestUserPreferences().setSpotifyDisplayName(spotifyUser.getDisplayName());
        PreferencesFactory.getFestUserPreferences().setSpotifyEmail(spotifyUser.getDisplayName());
        PreferencesFactory.getFestUserPreferences().setSpotifyId(spotifyUser.getId());
        PreferencesFactory.getFestUserPreferences().setSpotifyProductType(spotifyUser.getProduct());
        // getProduct must not be null, because equals is called on it. Any value other than
        // premium stores false.
        PreferencesFactory.getFestUserPreferences().setSpotifyPremium(spotifyUser.getProduct().equals("premium"));
        PreferencesFactory.getFestUserPreferences().setSpotifyCountryCode(spotifyUser.getCountry());
    }

    public static void saveSwapResponse(SwapResponse swapResponse) {
        PreferencesFactory.getFestUserPreferences().setSpotifyToken(swapResponse.getAccessToken());
        PreferencesFactory.getFestUserPreferences().setSpotifyRefreshToken(swapResponse.getRefreshToken());
    }

    public static void setSpotifyToken(int requestCode, int resultCode, Intent intent, SpotifyApiClient.OnGetSpotifyUserInfoListener listener) {
        // Results with any other request code are ignored, and the listener is not called.
        if (requestCode == 1138) {
            AuthenticationResponse authenticationResponse = AuthenticationClient.getResponse(resultCode, intent);

            switch (authenticationResponse.getType()) {
                case CODE:
                    // The swap path is built from the app id, not the Spotify client id: base URL,
                    // then app id, then /swap.
                    String clientId = String.valueOf(PreferencesFactory.getActiveAppPreferences().getAppId());

                    // The spotify.swap.url system property overrides the base URL. The swap call
                    // and SwapTokenMapper run on new threads, and both consumers run on the
                    // Android main thread.
                    FestApiClient.getInstance().getService().swapSpotifyCode(System.getProperty("spotify.swap.url", "https://spotify-api.festival.example/v1/") + clientId + "/swap", authenticationResponse.getCode())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(Schedulers.newThread())
                            .flatMap(SwapTokenMapper.instance)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SpotifyUserSaveConsumer(listener), new SpotifyUserErrorConsumer(listener));
                    break;
                case ERROR:
                    // A Spotify error result is reported as 403.
                    listener.onError(403);
                    break;
                default:
                    // Any other response type is reported as 405.
                    listener.onError(405);
                    break;
            }
        }
    }
}
