/*
 * Produces time headers for a shared schedule list of Event objects, adding one wherever an
 * event's start differs from the previous event's. Each header shows the time in 12- or 24-hour
 * form per the global preference, on the active app's accent color, and carries the start time as
 * its view tag.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

public class EventTimeSeparatorFactorySharing implements SeparatorAdapter.SeparatorFactory<Event>{

	public final LayoutInflater inflater;

	public EventTimeSeparatorFactorySharing(Context context){
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View makeSeparator(final Event item, View v) {

		if (v == null) {
			v = inflater.inflate(R.layout.my_schedule_sharing_time_separator, null);
		}
		final long time = item.getStart();
		final TextView textView = (TextView)v.findViewById(R.id.time_separator_text);

		if(!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()){
			textView.setText(Utils.getHhMmXM(time));
		}else{
			textView.setText(Utils.getHhMm(time));
		}

		// The background is set on every call, so recycled views also take the current accent
		// color.
		textView.setBackgroundColor(PreferencesFactory.getActiveAppPreferences().getAccentColor());
		v.setTag(time);
		return v;
	}

	@Override
	public boolean needsSeparator(Event event, Event prevEvent) {
		// A null event gives true before prevEvent is read; otherwise prevEvent must be non-null.
		if(event == null)
			return true;
		return event.getStart() != prevEvent.getStart();
	}
}
