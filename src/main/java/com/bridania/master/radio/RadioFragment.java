/*
 * Controls live radio from its screen: a play/pause button toggles the shared AudioPlayer stream,
 * and song metadata from the player is shown in title, artist and album fields. Updates flow
 * through onMetaDataReceived or the player's receiver callback into setSongInfo. That method skips
 * repeats, logs an analytics play event, refreshes the share menu and, on the UI thread, updates
 * the views and tells the host through Callback.onPlayStarted. The song and artist fields hold the
 * last accepted track and decide whether the share menu item is offered.
 */
package com.bridania.master.radio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;

import java.util.Arrays;
import java.util.Locale;

public class RadioFragment extends BaseFragment implements AudioPlayer.SongInformationReceiver, AudioPlayer.MetaDataCallback, View.OnClickListener, MultiRadioCallback {

    public Callback callback;

    public static final String TAG = RadioFragment.class.getSimpleName();
    public String song;
    public String artist;

    public RadioViewHolder viewHolder;

    public String loadingText;

    /**
     * Replaces null entries with empty strings in the passed array itself and then hashes the
     * array, so null and empty fields count as equal; setSongInfo treats equal hashes as the same
     * song.
     */
    public static int hashSongInfo(String... input) {
        for(int i = 0; i < input.length; i++) {
            if(input[i] == null) input[i] = "";
        }
        return Arrays.hashCode(input);
    }

    public static class RadioViewHolder {
        public View rootView;
        public TextView titleText, artistText, albumText;
        public FestImageView playPauseButton;

        public RadioViewHolder(View rootView) {
            this.rootView = rootView;
            this.titleText = (TextView) this.rootView.findViewById(R.id.radio_title);
            this.artistText = (TextView) this.rootView.findViewById(R.id.radio_artist);
            this.albumText = (TextView) this.rootView.findViewById(R.id.radio_album);
            this.playPauseButton = (FestImageView) this.rootView.findViewById(R.id.radio_playpause);
        }
    }

    public interface Callback {
        public void onClickHistory();
        public void onPlayStarted(String songTitle, String artist);
    }

    public final boolean isPlayingRadio() {
        return AudioPlayer.getInstance(this.getActivity().getApplicationContext()).isRadioPlaying();
    }

    /**
     * Stopping clears song and artist, which turns sharing off. Starting first requires a network
     * connection, then shows the loading label in all three fields, registers for song updates and
     * notifies the activity. The options menu is invalidated at the end so the share item follows
     * isSharingAvailable.
     */
    public final void togglePlayback() {
        if(isPlayingRadio()) {
            AudioPlayer.getInstance(getActivity()).toggleRadio(getActivity(),
                    PreferencesFactory.getActiveAppPreferences().getRadioStreamUrl(), this);
            song = artist = null;
            updatePlayPauseIcon(isPlayingRadio());
        }
        else {
            if (!Utils.hasNetwork(getActivity())) {
                Utils.showNoNetworkDialog(getActivity());
                return;
            }


            AudioPlayer.getInstance(getActivity()).toggleRadio(getActivity(),
                    PreferencesFactory.getActiveAppPreferences().getRadioStreamUrl(), this);

            updatePlayPauseIcon(isPlayingRadio());

            String loading = getString(R.string.pull_to_refresh_refreshing_label);
            // Kept so onMetaDataReceived can ignore a title equal to this placeholder.
            loadingText = loading;
            AudioPlayer.RadioHistorySongItem song = AudioPlayer.RadioHistorySongItem.make(loading, loading, loading);
            setSongInfo(song, false);

            AudioPlayer.getInstance(getActivity().getApplicationContext()).registerSongInformationReceiver(this);
            // Passes the fields just set by setSongInfo, normally the loading placeholder, unless
            // setSongInfo returned early because the views already showed the same text.
            callback.onPlayStarted(this.song, this.artist);
        }

        getActivity().supportInvalidateOptionsMenu();
    }

    public final boolean isSharingAvailable() {
        // True only after setSongInfo has accepted a song and artist and the app preferences
        // enable radio sharing; togglePlayback clears both when stopping.
        return song != null && artist != null && PreferencesFactory.getActiveAppPreferences().getRadioSharingEnabled();
    }

    public final void updatePlayPauseIcon(boolean isPlaying){
        if (isPlaying) {
            viewHolder.playPauseButton.setImageResource(R.drawable.radio_stream_pause_btn);
        } else {
            viewHolder.playPauseButton.setImageResource(R.drawable.radio_stream_play_btn);
        }
    }


    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callback; RadioActivity does.
        callback = castActivity(Callback.class);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.radio_history) {
            callback.onClickHistory();
        } else if (id == R.id.radio_playpause) {
            togglePlayback();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The share item is added only while sharing is available, so the code invalidates the
        // options menu whenever song, artist or playback changes.
        if(isSharingAvailable()) {
            inflater.inflate(R.menu.share_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.radio_fragment, container, false);
    }

    @Override
    public void onMetaDataReceived(final String title, final String artist, final String album) {
        // May be called off the main thread, so the work is posted to the UI thread, and nothing
        // happens once the fragment is detached.
        if(getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Empty titles and the loading placeholder are dropped so they never replace the
                // song on screen.
                if(title.isEmpty() || title.equals(loadingText)) return;

                AudioPlayer.RadioHistorySongItem song = AudioPlayer.RadioHistorySongItem.make(title, artist, album);
                setSongInfo(song, false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_share) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePlayPauseIcon(isPlayingRadio());

        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_radio_player), getString(R.string.live_radio));

        // Re-registers for song updates when the screen returns while the radio is already
        // playing.
        if(isPlayingRadio()) {
            AudioPlayer.getInstance(getActivity().getApplicationContext()).registerSongInformationReceiver(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup container = (ViewGroup) view.findViewById(R.id.main_content_container);

        View historyButton = view.findViewById(R.id.radio_history);
        boolean isHistoryEnabled = PreferencesFactory.getActiveAppPreferences().getRadioHistoryEnabled();
        if(!isHistoryEnabled){
            historyButton.setVisibility(View.GONE);
        }

        viewHolder = new RadioViewHolder(container);

        // In NONE parse mode and while playing, the latest raw metadata is shown straight away as
        // the title, with empty artist and album, so a recreated view starts with the current
        // track.
        if(AudioPlayer.getInstance(getActivity().getApplicationContext()).isRadioPlaying() && PreferencesFactory.getGlobalPreferences().getRadioParseMode()== GlobalPreferences.RadioParseMode.NONE){
            onMetaDataReceived(AudioPlayer.getInstance(getActivity().getApplicationContext()).getMostCurrentMetaData(),"","");
        }

        registerForClickListener(new int[]{R.id.radio_history, R.id.radio_playpause});
    }

    @Override
    public void otherRadioStartedPlayback() {
        // Stops this stream when another radio begins, using the normal stop path.
        if(isPlayingRadio()) {
            togglePlayback();
        }
    }

    @Override
    public void scheduleNextCheck(Runnable r) {
        // Reposts r after 5000 ms on the content container; once the view is gone nothing is
        // posted, so no further check is scheduled from here.
        if(getView() != null) {
            getView().findViewById(R.id.main_content_container).postDelayed(r, 5000);
        }
    }

    public void setHolderSongInfo(String songTitle, String artistName, String albumName) {
        viewHolder.titleText.setText(songTitle);
        // The artist is shown in upper case using the default locale; artistName must not be null.
        viewHolder.artistText.setText(artistName.toUpperCase(Locale.getDefault()));
        viewHolder.albumText.setText(albumName);
    }

    @Override
    public void setSongInfo(final AudioPlayer.RadioHistorySongItem song, boolean skipAnalytics) {
        if (song != null) {
            // Compares against the text currently on screen, including the upper-cased artist; a
            // match returns before any field, analytics or UI update.
            int previous = hashSongInfo(viewHolder.titleText.getText().toString(), viewHolder.artistText.getText().toString(), viewHolder.albumText.getText().toString());
            int currentNew = hashSongInfo(song.song, song.artist, song.album);
            if (previous == currentNew) {
                return;
            }
            artist = song.artist;
            this.song = song.song;

            // Analytics are skipped when the caller asks for it or when the artist equals the
            // literal loading text.
            if (!skipAnalytics && !artist.equals("Loading…")) {
                Bundle analyticsEvent = new Bundle();
                analyticsEvent.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_radio));
                analyticsEvent.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_song));
                analyticsEvent.putString(getString(R.string.analytics_param_key_songname), this.song);
                analyticsEvent.putString(getString(R.string.analytics_param_key_artistname), artist);
                AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_play), analyticsEvent);
            }
        }

        if(getActivity() == null) return;

        // Refreshes the share menu; exceptions here are only logged so the view update below still
        // runs.
        try {
            //noinspection ConstantConditions
            getActivity().supportInvalidateOptionsMenu();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A song with a title is shown only while the radio plays, and then also refreshes
                // the notification through onPlayStarted; when stopped, the start prompt is shown
                // instead.
                if (song != null && !song.song.isEmpty()) {
                    if(isPlayingRadio()) {
                        setHolderSongInfo(song.song, song.artist, song.album);
                        callback.onPlayStarted(song.song, song.artist);
                    } else {
                        setHolderSongInfo(getString(R.string.radio_start), "", "");
                    }
                } else {
                    // Without a usable song, the player's most recent raw metadata becomes the
                    // title while playing.
                    final AudioPlayer.RadioHistorySongItem defaultSong = AudioPlayer.RadioHistorySongItem.make(AudioPlayer.getInstance(getActivity().getApplicationContext()).getMostCurrentMetaData(), "", "");
                    if(isPlayingRadio()) {
                        callback.onPlayStarted(defaultSong.song, "");
                        setHolderSongInfo(defaultSong.song, "", "");
                    } else {
                        setHolderSongInfo(getString(R.string.radio_start), "", "");
                    }
                }
            }
        });
    }
}
