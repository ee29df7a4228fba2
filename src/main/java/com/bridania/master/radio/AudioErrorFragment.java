/*
 * Shows an error screen for the audio player, driven by an error code and a player type passed in
 * as fragment arguments. newInstance stores both values; onViewCreated reads them back, picks the
 * player logo, clears the stored Spotify sign-in data on a Spotify login error, and reveals the
 * layout that matches the code. The back image hands control to the activity's back handling, and
 * each resume reports a screen view to analytics.
 */
package com.bridania.master.radio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.preferences.PreferencesFactory;

public class AudioErrorFragment extends Fragment {

    public static final String ERROR_CODE = "error_code";
    public static final String PLAYER_TYPE = "player_type";
    public LinearLayout noConnectionLayout;
    public LinearLayout noTracksLayout;
    public LinearLayout noPreviewTracksLayout;
    public LinearLayout genericErrorLayout;

    /**
     * The framework restores fragment arguments when it recreates the fragment, so the code and
     * type survive rotation with no extra state saving; onViewCreated reads them without checking,
     * so create the fragment through this method.
     */
    public static AudioErrorFragment newInstance(int errorCode, int playerType) {
        AudioErrorFragment fragment = new AudioErrorFragment();
        Bundle args = new Bundle();
        args.putInt(ERROR_CODE, errorCode);
        args.putInt(PLAYER_TYPE, playerType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.audio_error_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reporting here rather than at view creation counts a view each time the screen comes
        // back to the foreground.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), this.getClass());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Either value reads as 0 if its key is absent, which is the Bundle.getInt default.
        int errorCode = getArguments().getInt(ERROR_CODE);
        int playerType = getArguments().getInt(PLAYER_TYPE);

        // loading error layouts
        noConnectionLayout = (LinearLayout) view.findViewById(R.id.no_connection_layout);
        noTracksLayout = (LinearLayout) view.findViewById(R.id.no_tracks_layout);
        noPreviewTracksLayout = (LinearLayout) view.findViewById(R.id.no_preview_tracks_layout);
        genericErrorLayout = (LinearLayout) view.findViewById(R.id.generic_error_layout);

        ImageView backBtn = (ImageView) view.findViewById(R.id.down);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the activity, so this button leaves the screen exactly as the
                // system back key does.
                getActivity().onBackPressed();
            }
        });

        ImageView logo = (ImageView) view.findViewById(R.id.player_logo);
        // Any type other than SPOTIFY, including an unknown one, gets the second logo.
        if(playerType == FestAudioConstants.SPOTIFY) {
            logo.setImageResource(R.drawable.spotify_nav_ic);

            // A login error for the Spotify player clears the stored Spotify token and premium
            // flag, so the user must sign in again; this runs on every view creation, not just the
            // first.
            if(errorCode == FestAudioConstants.ERROR_LOGIN) {
                PreferencesFactory.getFestUserPreferences().setSpotifyToken(null);
                PreferencesFactory.getFestUserPreferences().setSpotifyPremium(false);
            }

        }else {
            logo.setImageResource(R.drawable.soundcloud_nav_ic);
        }


        // All layouts are hidden first so that at most one shows; any other code leaves the screen
        // with none.
        noConnectionLayout.setVisibility(View.GONE);
        noTracksLayout.setVisibility(View.GONE);
        noPreviewTracksLayout.setVisibility(View.GONE);
        genericErrorLayout.setVisibility(View.GONE);

        switch(errorCode) {
            case FestAudioConstants.ERROR_NO_CONNECTIVITY:
                noConnectionLayout.setVisibility(View.VISIBLE);
                break;
            case FestAudioConstants.ERROR_NO_TRACKS:
                noTracksLayout.setVisibility(View.VISIBLE);
                break;
            case FestAudioConstants.ERROR_NO_PREVIEW_TRACKS:
                noPreviewTracksLayout.setVisibility(View.VISIBLE);
                break;
            // The generic and login errors share the generic layout; the login error differs only
            // in the preference reset above.
            case FestAudioConstants.ERROR_GENERIC:
                genericErrorLayout.setVisibility(View.VISIBLE);
                break;
            case FestAudioConstants.ERROR_LOGIN:
                genericErrorLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

}
