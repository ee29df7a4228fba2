// Stand-in for the old Spotify authentication package (com.spotify.sdk.android.authentication),
// which is not served: it hands on to the served com.spotify.android:auth 1.2.3
// (com.spotify.sdk.android.auth), whose LoginActivity runs the sign-in service.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

import com.spotify.sdk.android.auth.AuthorizationClient;

public class AuthenticationClient {

    public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
        AuthorizationClient.openLoginActivity(activity, requestCode, request.request);
    }

    public static void stopLoginActivity(Activity activity, int requestCode) {
        AuthorizationClient.stopLoginActivity(activity, requestCode);
    }

    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        return new AuthenticationResponse(AuthorizationClient.getResponse(resultCode, intent));
    }
}
