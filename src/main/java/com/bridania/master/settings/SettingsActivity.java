/*
 * Hosts the settings screen by placing one SettingsFragment in the container, after first checking
 * the stored Facebook login state when started with the auto-login extras. Callers build intents
 * through the static factories, and onCreate reads their extras. An auto-login or auto-logout
 * request that is already met ends the activity with RESULT_OK; otherwise the request type is
 * passed to the fragment as its arguments. Spotify login results come back through
 * onActivityResult, which refreshes the fragment's Spotify button once the token is stored.
 */
package com.bridania.master.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.util.BundleChecker;

public class SettingsActivity extends BaseActivity implements SettingsFragment.Callback {

    public static final String TAG = "SettingsActivity";
    /**
     * INTENT_AUTOLOGIN is a boolean gate: onCreate reads INTENT_AUTOLOGIN_TYPE, expected to be
     * AUTOLOGIN_FACEBOOK or AUTOLOGOUT_FACEBOOK, only when it is true.
     */
    public static final String INTENT_AUTOLOGIN = "AUTO_LOGIN";
    public static final String INTENT_AUTOLOGIN_TYPE = "AUTO_LOGIN_TYPE";
    public static final int AUTOLOGIN_FACEBOOK = 1;
    public static final int AUTOLOGOUT_FACEBOOK = 3;

    /**
     * All three factories target the class LaunchManager.getSettingsClass returns for the context
     * and differ only in their extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LaunchManager.getSettingsClass(context));
    }

    public static Intent createIntentForAutoLoginFacebook(Context context) {
        Intent intent = new Intent(context, LaunchManager.getSettingsClass(context));
        intent.putExtra(INTENT_AUTOLOGIN, true);
        intent.putExtra(INTENT_AUTOLOGIN_TYPE, AUTOLOGIN_FACEBOOK);
        return intent;
    }

    public static Intent createIntentForAutoLogoutFacebook(Context context) {
        Intent intent = new Intent(context, LaunchManager.getSettingsClass(context));
        intent.putExtra(INTENT_AUTOLOGIN, true);
        intent.putExtra(INTENT_AUTOLOGIN_TYPE, AUTOLOGOUT_FACEBOOK);
        return intent;
    }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // request code of the Spotify login
            if (requestCode == 1138) {
                SpotifyUtils.setSpotifyToken(requestCode, resultCode, data, new SpotifyApiClient.OnGetSpotifyUserInfoListener() {
                    @Override
                    public void onError(int errorCode) {
                        // Only error code 403 shows a toast; any other code is ignored.
                        if (errorCode == 403) {
                            Toast.makeText(getBaseContext(), getString(R.string.spotify_login_failed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinished() {
                        // Uses the tag that performFragmentTransaction registers, so the fragment
                        // added in onCreate is the one refreshed.
                        SettingsFragment settingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
                        settingsFragment.updateSpotifyButton();
                    }
                });
            }
        }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        Bundle intentExtras = getIntent().getExtras();

        // With no extras, or no flag, the default false skips the auto-login branch and the
        // fragment gets an empty bundle.
        boolean isAutoLogin = BundleChecker.getExtra(INTENT_AUTOLOGIN, false, intentExtras);

        // prepare bundle
        Bundle bundleExtras = new Bundle();
        boolean isLoggedIn;
        if (isAutoLogin) {
            int autoLoginType = BundleChecker.getExtraOrThrow(INTENT_AUTOLOGIN_TYPE, Integer.class, intentExtras);
            // for auto login feature of facebook
            if (autoLoginType == AUTOLOGIN_FACEBOOK) {
                isLoggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();
                if (isLoggedIn) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    bundleExtras.putInt(INTENT_AUTOLOGIN_TYPE, AUTOLOGIN_FACEBOOK);
                }
            } else if (autoLoginType == AUTOLOGOUT_FACEBOOK) {
                isLoggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();
                // The logout case mirrors the login case: being already logged out means the
                // request is already met.
                if (!isLoggedIn) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    bundleExtras.putInt(INTENT_AUTOLOGIN_TYPE, AUTOLOGOUT_FACEBOOK);
                }
            }
        }

        // finish() only schedules the close, so the fragment is still committed in the branches
        // that finished above.
        performFragmentTransaction(bundleExtras);

    }

    /**
     * aBundle becomes the fragment's arguments, so the auto-login type prepared in onCreate
     * reaches it.
     */
    public void performFragmentTransaction(Bundle aBundle) {
        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction fragTrans = fragMgr.beginTransaction();
        SettingsFragment settingsFrag = new SettingsFragment();
        settingsFrag.setArguments(aBundle);
        fragTrans.replace(R.id.container, settingsFrag, SettingsFragment.TAG);
        fragTrans.commit();
    }

    @Override
    public void onUserDataDeleted() {

    }
}
