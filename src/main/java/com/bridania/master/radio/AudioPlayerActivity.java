/*
 * Hosts the audio player screen and puts exactly one fragment into the content frame: an error
 * view, a Spotify login view or the player. The choice depends on the type and data extras of the
 * launching intent or of a new intent. onActivityResult stores the Spotify token and then shows
 * the player. A failed Spotify auth reported by the player fragment starts a token refresh, whose
 * RxJava subscription is kept in a CompositeDisposable and disposed in onDestroy.
 */
package com.bridania.master.radio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyApiClient;
import com.bridania.master.radio.spotify.SpotifyLoginFragment;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.util.Utils;

import app.radio.PlayerErrorConsumer;
import app.radio.SpotifyRefreshFunction;
import app.radio.SpotifyUserConsumer;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AudioPlayerActivity extends BaseActivity implements
        AudioPlayerFragment.SpotifyAuthFailedListener,
        AudioPlayerFragment.OnErrorListener {

    public static final String TAG = "AudioPlayerActivity";

    /**
     * Read from the "type" extra, where getInt gives 0 if the key is absent; it is compared
     * against FestAudioConstants.SOUNDCLOUD and also passed to the error and player fragments.
     */
    public int type;
    public String data;
    public CompositeDisposable disposables;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.audio_player_activity);

        disposables = new CompositeDisposable();

        Bundle extras = this.getIntent().getExtras();
        // Without extras nothing is added to the content frame.
        if (extras != null) {
            this.type = extras.getInt("type");
            this.data = extras.getString("data");
            showContent();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Reads the new intent's extras and redraws; getIntent() still returns the intent the
        // activity was launched with.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.type = extras.getInt("type");
            this.data = extras.getString("data");
            showContent();
        }
    }

    /**
     * A missing network is reported as an error before any player is shown. SoundCloud never
     * needs Spotify; every other type needs a stored Spotify token, and without one the login
     * screen is shown instead.
     */
    public final void showContent() {
        if (!Utils.hasNetwork(this.getApplicationContext())) {
            //Network not available, show the error instead
            onError(FestAudioConstants.ERROR_NO_CONNECTIVITY);
            return;
        }

        if (type == FestAudioConstants.SOUNDCLOUD) {
            this.showAudioPlayer();
        } else {
            if (PreferencesFactory.getFestUserPreferences().getSpotifyToken() == null) {
                this.showSpotifyLogin();
            } else {
                this.showAudioPlayer();
            }
        }
    }

    @Override
    public void onError(int error) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment fragment = AudioErrorFragment.newInstance(error, type);
        ft.replace(R.id.content_frame, fragment);
        // commitAllowingStateLoss lets the replacement succeed even when it is triggered after the
        // state has been saved, for example from an asynchronous callback.
        ft.commitAllowingStateLoss();
    }

    public void onClickRetry(View v) {
        showContent();
    }

    public void showSpotifyLogin() {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment f = new SpotifyLoginFragment();

        ft.replace(R.id.content_frame, f);
        ft.commitAllowingStateLoss();

    }

    public void showAudioPlayer() {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();


        Fragment f = AudioPlayerFragment.newInstance(type, data);

        ft.replace(R.id.content_frame, f);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying request code 1138 are handled, so it has to match the code the
        // login request was started with.
        if (requestCode == 1138) {
            SpotifyUtils.setSpotifyToken(requestCode, resultCode, data, new SpotifyApiClient.OnGetSpotifyUserInfoListener() {
                @Override
                public void onError(int error) {
                    // Only error 403 replaces the screen with the generic error; any other code
                    // leaves the current fragment in place.
                    switch (error) {
                        case 403:
                            FragmentManager fm = AudioPlayerActivity.this.getSupportFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();

                            Fragment fragment = AudioErrorFragment.newInstance(FestAudioConstants.ERROR_GENERIC, type);
                            ft.replace(R.id.content_frame, fragment);
                            ft.commitAllowingStateLoss();
                            break;
                    }

                }

                @Override
                public void onFinished() {
                    showAudioPlayer();
                }
            });
        }
    }

    /*
     * Spotify API calls
     */

    public void refreshToken() {
        final int clientId = PreferencesFactory.getActiveAppPreferences().getAppId();
        final String refreshToken = PreferencesFactory.getFestUserPreferences().getSpotifyRefreshToken();

        // The URL is the base from the spotify.swap.url system property or the default, then the
        // app id, then "/refresh". A base ending in "/v1/" with app id 42 gives
        // ".../v1/42/refresh". There is no observeOn, so both consumers run on the new thread.
        Disposable disposable = FestApiClient.getInstance().getService().getSpotifyRefreshToken(System.getProperty("spotify.swap.url", "https://spotify-api.festival-app.example/v1/") + clientId + "/refresh", refreshToken)
                .subscribeOn(Schedulers.newThread())
                .flatMap(SpotifyRefreshFunction.instance)
                .subscribe(new SpotifyUserConsumer(this), new PlayerErrorConsumer(this));
        disposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        // Disposing cancels a refresh that is still pending, so its consumers do not act on a
        // destroyed activity.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onSpotifyAuthFailed() {
        refreshToken();
    }
}
