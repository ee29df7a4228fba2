/*
 * Builds day header rows for a separated list of event cells: needsSeparator decides whether a
 * header goes before a cell, and makeSeparator fills in the header text. Both map a cell's start
 * time to a ScheduleDay through findDayForTime, which scans the days copied at construction from
 * ScheduleDay.getDaysWithEvents(). A header shows the day's title when it has one. Otherwise it
 * shows the day's start date, or the cell's own start date when no day covers it, formatted in the
 * server time zone.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EventDaySeparatorFactory implements SeparatorAdapter.SeparatorFactory<EventCellData>{

	public final List<ScheduleDay> mDays;
	public final LayoutInflater mInflater;
	/**
	 * Marker for a time that falls in no configured day. Whether a day was found is decided by the
	 * lookup result, not by comparing ids against this value.
	 */
	public static final long NO_ID = 9;
	public Context context;

	public EventDaySeparatorFactory(final Context context){
		mInflater = LayoutInflater.from(context);
		mDays = new ArrayList<ScheduleDay>();
		mDays.addAll(ScheduleDay.getDaysWithEvents());
		this.context = context;
	}

	/**
	 * Returns the first day in list order whose start and end bound the time inclusively, so a
	 * time equal to one day's end and the next day's start resolves to the earlier day. Returns
	 * null when no day covers it. Times are in seconds, matching the * 1000 conversion in
	 * makeSeparator.
	 */
	public final ScheduleDay findDayForTime(final long time){
		for(ScheduleDay day : mDays){
			if(day.getStart() <= time && time <= day.getEnd()){
				return day;
			}
		}
		return null;
	}

	@Override
	public View makeSeparator(final EventCellData item, View view) {

		// A recycled view is reused as it is; only its text is replaced below.
		if(view == null)
			view = mInflater.inflate(R.layout.list_separator_day, null);

		final ScheduleDay day = findDayForTime(item.getStartTime());
		final TextView text = (TextView) view.findViewById(R.id.text);

		//  Check to see if we have a title of this day.  If not we will just use the date
		if(day == null || day.getTitle() == null || day.getTitle().isEmpty()){
			// The pattern comes from a string resource, so its layout can differ per locale; a new
			// formatter is built on every call.
			final SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.event_day_seperator_format), Locale.getDefault());

			// All times are in the server time zone, so the formatter has to use it
			format.setTimeZone(TimeUtils.SERVER_TIMEZONE);

			// If the provided time is not within a configured
			// day, just render based on the time
			if(day == null) {
				// Start times are seconds while the formatter takes milliseconds, so a start of
				// 1000 is formatted as 1,000,000 ms after the epoch.
				text.setText(format.format(item.getStartTime() * 1000));
			} else {
				// For an untitled day the day's own start is shown rather than the event's, so
				// every cell in that day gets the same header text.
				text.setText(format.format(day.getStart() * 1000));
			}
		}else{
			text.setText(day.getTitle());
		}


		return view;
	}
	
	/**
	 * Maps 0 (Sunday) through 6 (Saturday) to localized names; any other value gives a single
	 * space.
	 */
	public String getDayWeek(int day_of_week) {
	    switch (day_of_week)
	    {
	        case 0: return context.getString(R.string.date_sunday);
	        case 1: return context.getString(R.string.date_monday);
	        case 2: return context.getString(R.string.date_tuesday);
	        case 3: return context.getString(R.string.date_wednesday);
	        case 4: return context.getString(R.string.date_thursday);
	        case 5: return context.getString(R.string.date_friday);
	        case 6: return context.getString(R.string.date_saturday);
	    }
	    return " ";
	}
	
	/**
	 * Maps 0 (January) through 11 (December) to localized month names; values outside that range
	 * give a single space.
	 */
	public String getMonth(int month_of_year)
	{
		switch (month_of_year)
		{
			case 0: return context.getString(R.string.date_january);
			case 1: return context.getString(R.string.date_february);
			case 2: return context.getString(R.string.date_march);
			case 3: return context.getString(R.string.date_april);
			case 4: return context.getString(R.string.date_may);
			case 5: return context.getString(R.string.date_june);
			case 6: return context.getString(R.string.date_july);
			case 7: return context.getString(R.string.date_august);
			case 8: return context.getString(R.string.date_september);
			case 9: return context.getString(R.string.date_october);
			case 10: return context.getString(R.string.date_november);
			case 11: return context.getString(R.string.date_december);
		}
		return " ";
	}

    @Override
    public boolean needsSeparator(EventCellData eventCellData, EventCellData prevEventCellData) {
        // A null cell gives true before any lookup; for a non-null cell prevEventCellData is
        // dereferenced, so it must not be null then.
        if(eventCellData == null) {
            return true;
        }

        long dayId = NO_ID;
        ScheduleDay day = findDayForTime(eventCellData.getStartTime());
        if(day != null) {
            dayId = day.getId();
        }

        long prevDayId = NO_ID;
        ScheduleDay prevDay = findDayForTime(prevEventCellData.getStartTime());
        if(prevDay != null) {
            prevDayId = prevDay.getId();
        }

        // A header is added only when both cells fall in configured days and those days differ.
        // For example, cells in days with ids 3 and 4 give true, while a cell outside every day
        // gives false, so no header separates it from its neighbour.
        return day != null && prevDay != null && dayId != prevDayId;
    }
}
