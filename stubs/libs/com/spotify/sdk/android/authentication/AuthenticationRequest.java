// Stand-in for the old Spotify authentication package (com.spotify.sdk.android.authentication),
// which is not served: it hands on to the served com.spotify.android:auth 1.2.3
// (com.spotify.sdk.android.auth), whose LoginActivity runs the sign-in service.
package com.spotify.sdk.android.authentication;

import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;

public class AuthenticationRequest {

    final AuthorizationRequest request;

    AuthenticationRequest(AuthorizationRequest request) {
        this.request = request;
    }

    public String getClientId() {
        return request.getClientId();
    }

    public String getRedirectUri() {
        return request.getRedirectUri();
    }

    public String[] getScopes() {
        return request.getScopes();
    }

    public static class Builder {
        private final AuthorizationRequest.Builder builder;

        public Builder(String clientId, AuthenticationResponse.Type responseType, String redirectUri) {
            builder = new AuthorizationRequest.Builder(clientId, AuthorizationResponse.Type.valueOf(responseType.name()), redirectUri);
        }

        public Builder setScopes(String[] scopes) {
            builder.setScopes(scopes);
            return this;
        }

        public Builder setState(String state) {
            builder.setState(state);
            return this;
        }

        public Builder setShowDialog(boolean showDialog) {
            builder.setShowDialog(showDialog);
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest(builder.build());
        }
    }
}
