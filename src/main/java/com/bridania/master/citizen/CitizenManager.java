/*
 * Wraps the Citizen singleton with static helpers for identity, login and push-token registration.
 * Citizen callbacks are adapted into this class's simpler OnFinishListener and OnCompleteListener,
 * which drop the error message. loginIfNeeded takes one of three paths: it creates an anonymous
 * user when no user token exists, upgrades an anonymous user through Facebook when a Facebook app
 * id and access token are available, or completes at once. postPushToken also requires a user
 * token to be present already.
 */
package com.bridania.master.citizen;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.PushTokenType;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.preferences.PreferencesFactory;

import app.citizen.listeners.CitizenCompleteListenerAdapter;

public class CitizenManager {

    public static final String TAG = "CitizenManager";

    /***** Permissions ********************************************/

    public static final String LOCATION_PERMISSION = "LOCATION_TRACKING_ENABLED";
    public static final String PUSH_NOTIFICATIONS_PERMISSION = "PUSH_NOTIFICATIONS_ENABLED";
    public static final String FACEBOOK_PERMISSION = "FACEBOOK_ENABLED";
    public static final String USER_DATA_PERMISSION = "USER_DATA_ENABLED";
    public static final String USER_IDENTIFIER_PERMISSION = "USER_IDENTIFIER_DATA_ENABLED";
    public static final String SETTINGS_SUPPORT_ENABLED = "SETTINGS_SUPPORT_ENABLED";
    public static final String SETTINGS_FEEDBACK_ENABLED = "SETTINGS_FEEDBACK_ENABLED";


    /**
     * Single callback used by initialize for both success and failure, so callers learn only that
     * initialization ended.
     */
    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Carries no error detail; the adapters written in this class discard the Citizen error
     * string.
     */
    public interface OnCompleteListener {
        void onComplete();

        void onError();
    }

    public static String getCitizenUserId() {
        return Citizen.getInstance().getCitizenUserId();
    }

    public static String getDeviceId() {
        return Citizen.getInstance().getDeviceId();
    }

    public static long getExpirationTime() {
        return Citizen.getInstance().getExpiration();
    }

    public static String getUserToken() {
        return Citizen.getInstance().getUserToken();
    }


    public static void initialize(String appId, String apiKey, String userId, final OnFinishListener onFinishListener) {


        // onFinish fires on both success and error, so the caller carries on either way and cannot
        // tell the two apart.
        Citizen.OnCompleteListener citizenCompleteListener = new Citizen.OnCompleteListener() {
            @Override
            public void onComplete() {

                onFinishListener.onFinish();
            }

            @Override
            public void onError(String s) {
                onFinishListener.onFinish();
            }
        };

        Citizen.getInstance().initialize(appId, userId, citizenCompleteListener);
    }

    public static boolean isUserAnonymous() {
        return Citizen.getInstance().isUserAnonymous();
    }

    public static void loginIfNeeded(final OnCompleteListener onCompleteListener) {

        String citizenToken = CitizenManager.getUserToken();

        // A null token means there is no Citizen user yet, so an anonymous one is created and the
        // method returns without checking Facebook.
        if (citizenToken == null) {

            // Forwards both outcomes unchanged to the caller's listener before
            // CitizenCompleteListenerAdapter wraps it as a Citizen listener.
            OnCompleteListener adapterListener = new OnCompleteListener() {
                @Override
                public void onComplete() {
                    onCompleteListener.onComplete();
                }

                @Override
                public void onError() {
                    onCompleteListener.onError();
                }
            };

            Citizen.OnCompleteListener citizenCompleteListener = new CitizenCompleteListenerAdapter(adapterListener);

            Citizen.getInstance().createAnonymousUser(citizenCompleteListener);

            return;
        }

        // All four checks must pass: the app id is non-null, it is non-empty, a Facebook access
        // token exists, and the Citizen user is anonymous. A user who is already non-anonymous
        // skips straight to onComplete.
        final boolean needsFBLogin = PreferencesFactory.getActiveSocialPreferences().getFacebookAppId() != null &&
                !PreferencesFactory.getActiveSocialPreferences().getFacebookAppId().equals("") &&
                FacebookUtil.getAccessToken() != null && CitizenManager.isUserAnonymous();

        if (needsFBLogin) {

            loginWithFacebook(FacebookUtil.getAccessToken(), new OnCompleteListener() {
                @Override
                public void onComplete() {
                    onCompleteListener.onComplete();
                }

                @Override
                public void onError() {
                    onCompleteListener.onError();
                }
            });

            return;
        }

        // Reached with a token and no Facebook upgrade needed, so completion is reported
        // synchronously on the calling thread.
        onCompleteListener.onComplete();
    }

    public static void loginWithFacebook(String token, final OnCompleteListener onCompleteListener) {
        Citizen.OnCompleteListener citizenCompleteListener = new Citizen.OnCompleteListener() {

            @Override
            public void onComplete() {
                onCompleteListener.onComplete();
            }

            @Override
            public void onError(String s) {
                onCompleteListener.onError();
            }
        };
        Citizen.getInstance().loginWithFacebook(token, citizenCompleteListener);
    }


    public static void logout() {
        Citizen.getInstance().logout();
    }

    public static void postPushToken(String pushToken) {

        String citizenToken = CitizenManager.getUserToken();
        // Skips silently, leaving the preferences flag unchanged, when there is no user token or
        // when the push token is null or empty.
        if (citizenToken != null && pushToken != null && !pushToken.isEmpty()) {
            Citizen.OnCompleteListener citizenCompleteListener = new Citizen.OnCompleteListener() {
                @Override
                public void onComplete() {
                    // The stored flag follows the latest post attempt: true on success, false on
                    // error.
                    PreferencesFactory.getActiveAppPreferences().setPostedPushTokenToCitizen(true);
                }

                @Override
                public void onError(String s) {
                    PreferencesFactory.getActiveAppPreferences().setPostedPushTokenToCitizen(false);
                }
            };

            // The token is always registered with the GCM token type.
            Citizen.getInstance().postPushToken(pushToken, PushTokenType.GCM, citizenCompleteListener);
        }
    }

    /**
     * Asks Citizen to renew the user token and relays the outcome without the error text.
     */
    public static void refreshToken(final OnCompleteListener onCompleteListener) {
        Citizen.OnCompleteListener citizenCompleteListener = new Citizen.OnCompleteListener() {
            @Override
            public void onComplete() {
                onCompleteListener.onComplete();
            }

            @Override
            public void onError(String s) {
                onCompleteListener.onError();
            }
        };
        Citizen.getInstance().refreshToken(citizenCompleteListener);
    }
}
