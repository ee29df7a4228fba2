/*
 * Builds the time header rows for the now-and-next list and decides where they go. needsSeparator
 * returns true when an event's start time differs from the previous event's, so on a list sorted
 * by start time each distinct start time gets one header. makeSeparator labels the header with
 * that time, reusing convertView when one is given.
 */
package com.bridania.master.discover.nowandnext;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter.SeparatorFactory;
import com.bridania.master.discover.nowandnext.NowAndNextListAdapter.NowPlayingEvent;
import com.bridania.master.util.Utils;

public class NowPlayingTimeSeparatorFactory implements SeparatorFactory<NowPlayingEvent> {
    public final LayoutInflater inflater;

    public NowPlayingTimeSeparatorFactory(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public View makeSeparator(NowPlayingEvent event, View convertView) {
        if (convertView == null) {
            // Inflated with no parent, so the list attaches it when it is displayed.
            convertView = inflater.inflate(R.layout.list_separator_small, null);
        }

        long eventStartTime = event.getStartTime();

        TextView text = (TextView) convertView.findViewById(R.id.text);
        text.setText(Utils.getHhMmXM(eventStartTime));

        // Tags the header with the raw start time it represents.
        convertView.setTag(eventStartTime);

        return convertView;
    }

    @Override
    public boolean needsSeparator(NowPlayingEvent event, NowPlayingEvent previousEvent) {
        if (event == null) {
            // A null event always gets a header.
            return true;
        }

        // Example: start times 1000, 1000, 1800 give a header before the third event but not the
        // second.
        return event.getStartTime() != previousEvent.getStartTime();
    }
}
