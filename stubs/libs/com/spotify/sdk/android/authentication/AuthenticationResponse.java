// Stand-in for the old Spotify authentication package (com.spotify.sdk.android.authentication),
// which is not served: it hands on to the served com.spotify.android:auth 1.2.3
// (com.spotify.sdk.android.auth), whose LoginActivity runs the sign-in service.
package com.spotify.sdk.android.authentication;

import com.spotify.sdk.android.auth.AuthorizationResponse;

public class AuthenticationResponse {

    public enum Type {
        CODE,
        TOKEN,
        ERROR,
        EMPTY,
        UNKNOWN
    }

    private final AuthorizationResponse response;

    AuthenticationResponse(AuthorizationResponse response) {
        this.response = response;
    }

    public Type getType() {
        return Type.valueOf(response.getType().name());
    }

    public String getCode() {
        return response.getCode();
    }

    public String getAccessToken() {
        return response.getAccessToken();
    }

    public String getError() {
        return response.getError();
    }

    public String getState() {
        return response.getState();
    }

    public int getExpiresIn() {
        return response.getExpiresIn();
    }
}
