/*
 * Produces time headers for a list of event cells. needsSeparator asks for a header wherever the
 * start time changes from the previous cell. makeSeparator shows that time in 12- or 24-hour form
 * per the global preference, or TBD when the active app has TBD events enabled.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.EventCellData;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestTextView;

public class EventTimeSeparatorFactory implements SeparatorAdapter.SeparatorFactory<EventCellData>{

	public final LayoutInflater inflater;

	public EventTimeSeparatorFactory(Context context){
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View makeSeparator(final EventCellData item, View v) {

		if (v == null) {
			v = inflater.inflate(R.layout.list_separator_small, null);
		}
		final long time = item.getStartTime();
		final TextView textView = (FestTextView)v.findViewById(R.id.text);

		if(!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()){
			// With TBD enabled every header reads TBD, yet headers are still split by distinct
			// start times.
			textView.setText(PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled() ? "TBD" : Utils.getHhMmXM(time));
		}else{
			textView.setText(PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled() ? "TBD" : Utils.getHhMm(time));
		}

		// The raw start time is kept as the view's tag.
		v.setTag(time);
		return v;
	}

    @Override
    public boolean needsSeparator(EventCellData cellData, EventCellData prevCellData) {
        if(cellData == null)
            return true;
        // A null cell gives true before prevCellData is read. Otherwise start times are compared
        // exactly, not by their displayed text.
        return cellData.getStartTime() != prevCellData.getStartTime();
    }
}
