/*
 * Stand-in for the maker's Citizen SDK (sign-in and push service; not served by any registry): a
 * plain, local stand-in. An anonymous user needs no credentials: createAnonymousUser makes one
 * (a new token and user id, valid for an hour) and signs it in. A named sign-in (Facebook) stays
 * signed out, as there is no service to check it; a test signs a named user in with its own call to
 * saveTokenResponse. While signed in, the token is given out, refreshed and push tokens are
 * accepted until logout.
 */
package com.bridania.citizen;

import com.bridania.citizen.models.TokenResponse;

import java.util.UUID;

public class Citizen {

    public static Citizen instance;

    private final String deviceId = UUID.randomUUID().toString();
    private String appId;
    private String userId;
    private String userToken;
    private long expiration;
    private boolean anonymous = true;
    private String pushToken;
    private PushTokenType pushTokenType;

    public interface OnCompleteListener {
        void onComplete();

        void onError(String message);
    }

    public interface OnGetMeListener {
        void onError(String message);
    }

    public static synchronized Citizen getInstance() {
        if (instance == null) {
            instance = new Citizen();
        }
        return instance;
    }

    public void initialize(String appId, String userId, OnCompleteListener listener) {
        this.appId = appId;
        this.userId = userId;
        listener.onComplete();
    }

    public void createAnonymousUser(OnCompleteListener listener) {
        saveTokenResponse(new TokenResponse(UUID.randomUUID().toString(), System.currentTimeMillis() + 60 * 60 * 1000, true,
                UUID.randomUUID().toString()));
        listener.onComplete();
    }

    public void loginWithFacebook(String facebookToken, OnCompleteListener listener) {
        listener.onError("The Citizen service is not available");
    }

    public void refreshToken(OnCompleteListener listener) {
        if (userToken == null) {
            listener.onError("Not signed in");
        } else {
            listener.onComplete();
        }
    }

    public void postPushToken(String token, PushTokenType type, OnCompleteListener listener) {
        if (userToken == null) {
            listener.onError("Not signed in");
            return;
        }
        pushToken = token;
        pushTokenType = type;
        listener.onComplete();
    }

    /** Signs the user in with the tokens of a response. */
    public void saveTokenResponse(TokenResponse response) {
        userToken = response.accessToken;
        expiration = response.expiration;
        anonymous = response.anonymous;
        if (response.userId != null) {
            userId = response.userId;
        }
    }

    public void logout() {
        userToken = null;
        expiration = 0;
        anonymous = true;
        pushToken = null;
        pushTokenType = null;
    }

    public String getCitizenUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getExpiration() {
        return expiration;
    }

    public String getUserToken() {
        return userToken;
    }

    public boolean isUserAnonymous() {
        return anonymous;
    }

    /** The push token last accepted, or null. */
    public String getPushToken() {
        return pushToken;
    }
}
