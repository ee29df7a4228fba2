/*
 * A headless fragment that runs Facebook login through the SDK's LoginManager and passes its
 * results on. getInstance keeps a single copy per FragmentManager by tag. onCreate registers the
 * login callback and a profile tracker only when a Facebook app id is configured. onActivityResult
 * feeds the login activity's result to callbackManager, which calls the registered callback. A
 * successful login hands the access token to CitizenManager, while cancel and error go to the
 * listener set by loginWithCallback.
 */
package com.bridania.master.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.facebook.FacebookCompleteListener;

import java.util.Arrays;
import java.util.List;

public class FacebookFragment extends Fragment {

    public static final String TAG = FacebookFragment.class.getSimpleName();
    public CallbackManager callbackManager;
    public ProfileTracker profileTracker;

    public FacebookCallbackListener callbackListener;

    /**
     * Finds the fragment by TAG, or adds a new one without a view. The commit is asynchronous, so
     * the fragment is attached later.
     */
    public static FacebookFragment getInstance(FragmentManager fm) {
        FacebookFragment facebookFragment = (FacebookFragment) fm.findFragmentByTag(TAG);
        if (facebookFragment == null) {
            facebookFragment = new FacebookFragment();
            fm.beginTransaction().add(facebookFragment, TAG).commit();
        }

        return facebookFragment;
    }

    /**
     * Adds user_friends only when location or schedule sharing is on. email and public_profile are
     * always requested.
     */
    public final List<String> getPermissions(){
        if(PreferencesFactory.getGlobalPreferences().isSharingLocationEnabled() || PreferencesFactory.getGlobalPreferences().isSharingScheduleEnabled()){
            return Arrays.asList("public_profile", "user_friends", "email");

        }else {
            return Arrays.asList("public_profile", "email");
        }
    }

    public void login() {
        LoginManager.getInstance().logInWithReadPermissions(this, getPermissions());
    }

    /**
     * Returning null means the fragment has no UI and only handles login and its results.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Lets another fragment start login, so the result is delivered to that fragment's
     * onActivityResult.
     */
    public void login(Fragment fragment) {
        LoginManager.getInstance().logInWithReadPermissions(fragment, getPermissions());
    }

    /**
     * Stores the listener that the registered callback later tells about cancel or error.
     */
    public void loginWithCallback(FacebookCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
        login();
    }

    public void logout() {
        AppPreferences preferences = PreferencesFactory.getActiveAppPreferences();
        // Sync login details are cleared only when sync is not logged in with username and
        // password. Both the Facebook and citizen sessions are always logged out.
        if (!preferences.isSyncLoggedInWithUserPass()) {
            preferences.setSyncLoggedIn(false);
            preferences.setSyncUsername(null);
            preferences.setSyncPassword(null);
        }

        LoginManager.getInstance().logOut();
        CitizenManager.logout();

        // Asks CitizenManager to log in again if needed, ignoring both outcomes.
        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // callbackManager returns true only for results it handles. Analytics is logged only for
        // those that also came back RESULT_OK.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            if(resultCode == Activity.RESULT_OK) {
                Bundle params = new Bundle();
                params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
                params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_facebook));
                AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_on), params);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always created, even without an app id, so onActivityResult can call it safely.
        callbackManager = CallbackManager.Factory.create();
        // Without a non-empty Facebook app id no login callback or profile tracker is set up, so
        // profileTracker stays null.
        if (PreferencesFactory.getActiveSocialPreferences().getFacebookAppId() != null && !PreferencesFactory.getActiveSocialPreferences().getFacebookAppId().equals("")) {
            LoginManager.getInstance().registerCallback(callbackManager, new CallbackHolder() {
                @Override
                public void onCancel() {
                    if (callbackListener != null) {
                        callbackListener.onCanceled();
                    }
                }

                @Override
                public void onError(FacebookException exception) {
                    if (callbackListener != null) {
                        callbackListener.onError();
                    }
                }

                @Override
                public void onSuccess(LoginResult result) {
                    // Inside the anonymous class, this is the CallbackHolder, and its fragment
                    // field lets FacebookCompleteListener reach this fragment.
                    CitizenManager.loginWithFacebook(result.getAccessToken().getToken(), new FacebookCompleteListener(this));
                }
            });

            // The SDK's ProfileTracker starts tracking on construction. A new non-null profile
            // triggers a request for its email.
            profileTracker = new ProfileTracker() {
                @Override
                public void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    if (currentProfile != null) {
                        SettingsFragment.makeEmailGraphRequest(currentProfile.getId());
                    }
                }
            };
        }
    }

    @Override
    public void onDestroy() {
        // The tracker exists only when an app id was configured, so it is stopped only then.
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
        super.onDestroy();
    }

    /**
     * The login callback; it keeps the fragment so the account sign-in can report back to it.
     */
    public abstract class CallbackHolder implements FacebookCallback<LoginResult> {
        public final FacebookFragment fragment = FacebookFragment.this;
    }

    /**
     * Set by loginWithCallback. onCanceled and onError are relayed from the login callback.
     */
    public interface FacebookCallbackListener {
        void onFinished();

        void onCanceled();

        void onError();
    }
}
