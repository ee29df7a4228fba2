/*
 * Shows the AudioPlayer's song history as a list. onCreate wraps the player singleton's history
 * list in a RadioHistoryAdapter. onResume registers this fragment for song updates, but only while
 * the radio is playing, and each non-ad song refreshes the list. scheduleNextCheck runs the
 * player's next check on the main thread after a delay.
 */
package com.bridania.master.radio.history;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.radio.AudioPlayer;

public class RadioHistoryFragment extends BaseListFragment implements AudioPlayer.SongInformationReceiver {

    public RadioHistoryAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.watch_history_title));

        adapter = new RadioHistoryAdapter(getActivity(), AudioPlayer.getInstance(getActivity()).getHistory());
        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AudioPlayer.getInstance(getActivity()).isRadioPlaying()) {
            AudioPlayer.getInstance(getActivity()).registerSongInformationReceiver(this);
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity.
        return getActivity().getApplicationContext();
    }

    @Override
    public void scheduleNextCheck(Runnable runnable) {
        // Posts the runnable to the main looper after 5000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, 1000 * 5);
    }

    @Override
    public void setSongInfo(AudioPlayer.RadioHistorySongItem songInfo, boolean isAd) {
        // Ad announcements do not refresh the history list.
        if (! isAd) {
            adapter.notifyDataSetChanged();
        }
    }
}
