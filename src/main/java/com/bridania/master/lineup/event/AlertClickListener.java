/*
 * Click handler for the event screen's alert button: it builds an Alert on the fragment's activity
 * and sets it for the fragment's current event and artist.
 */
package com.bridania.master.lineup.event;

import android.view.View;

import com.bridania.master.eventalert.Alert;
import com.bridania.master.view.FestButton;

public class AlertClickListener implements View.OnClickListener {

    public final TourEventDetailFragment fragment;
    public final FestButton button;

    public AlertClickListener(TourEventDetailFragment fragment, FestButton button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        Alert alert = new Alert(fragment.getActivity());
        // The callback keeps this listener so it can relabel the same button afterwards.
        alert.setAlert(fragment.mEvent, fragment.mArtist, new AlertSetCallback(this));
    }
}
