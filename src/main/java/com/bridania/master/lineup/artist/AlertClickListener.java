/*
 * Handles a tap on an event's alert control on an artist detail screen. It stores the clicked
 * view's Long tag in the fragment's mSpecificEventRequestId, then opens an Alert for the event and
 * the fragment's artist. The Alert gets an AlertSetListener, which redraws this holder's alert
 * text once a time is chosen.
 */
package com.bridania.master.lineup.artist;

import android.view.View;

import com.bridania.master.eventalert.Alert;
import com.bridania.master.model.Event;

public class AlertClickListener implements View.OnClickListener {

    public final ArtistDetailFragment fragment;
    public final Event event;
    public final ArtistDetailFragment.ScheduleViewHolder holder;

    public AlertClickListener(ArtistDetailFragment fragment,
                              Event event,
                              ArtistDetailFragment.ScheduleViewHolder holder) {
        this.fragment = fragment;
        this.event = event;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The view's tag has to hold a Long or null; any other type makes the cast throw.
        Long eventId = (Long) v.getTag();
        fragment.mSpecificEventRequestId = eventId;

        Alert alert = new Alert(fragment.getActivity());
        alert.setAlert(event, fragment.mArtist, new AlertSetListener(this));
    }
}
