/*
 * Builds day headers for a shared schedule list of Event objects, with the header text put
 * together by hand in English. findDayForTime resolves an event's start to one of the days from
 * ScheduleDay.getDays(). It falls back to the first day, so makeSeparator and needsSeparator get a
 * day rather than null. The header shows the day's title, or else a date such as "Sunday, June
 * 5th" built from the day's start using the getDayWeek and getMonth tables.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.model.ScheduleDay;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventDaySeparatorFactorySharing implements SeparatorAdapter.SeparatorFactory<Event>{

	public final List<ScheduleDay> mDays;
	public final LayoutInflater mInflater;

	public EventDaySeparatorFactorySharing(final Context context){
		mInflater = LayoutInflater.from(context);
		mDays = new ArrayList<ScheduleDay>();
		mDays.addAll(ScheduleDay.getDays());
	}

	/**
	 * Bounds are inclusive and the first match wins. A time outside every day maps to the first
	 * day, and an empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	public final ScheduleDay findDayForTime(final long time){
		for(ScheduleDay day : mDays){
			if(day.getStart() <= time && time <= day.getEnd()){
				return day;
			}
		}

		return mDays.get(0);
	}

	@Override
	public View makeSeparator(final Event item, View view) {

		if(view == null)
			view = mInflater.inflate(R.layout.my_schedule_share_day_separator, null);

		final ScheduleDay day = findDayForTime(item.getStart());
		// The day's start is in seconds and Date wants milliseconds; getDate, getDay and getMonth
		// then read fields in the device's default time zone.
		Date date = new Date(day.getStart() * 1000);

		String dateFormatSuffix = "";
		// The suffix is chosen from the day of the month alone: 1 gives st, 2 gives nd, 3 gives rd
		// and any other value gives th, so 5 becomes 5th.
		if (date.getDate() == 1){
			dateFormatSuffix = "st";
		} else if (date.getDate() == 2) {
			dateFormatSuffix = "nd";
		} else if (date.getDate() == 3) {
			dateFormatSuffix = "rd";
		} else {
			dateFormatSuffix = "th";
		}
		String finalDateTime = "";

		//  Check to see if we have a title of this day.  If not we will just use the date
		if(day.getTitle() == null || day.getTitle().isEmpty()){
			//The date format will be something like Sunday, June 5th
			String firstHalf = getDayWeek(date.getDay()) + ", " + getMonth(date.getMonth()) + " " + date.getDate();
			finalDateTime = firstHalf + dateFormatSuffix;
		}else{
			finalDateTime = day.getTitle();
		}
		final TextView text = (TextView) view.findViewById(R.id.day_separator_text);
		text.setText(finalDateTime);

		return view;
	}


	@Override
	public boolean needsSeparator(Event event, Event prevEvent) {
		if(event == null)
			return true;
		ScheduleDay eventDay = findDayForTime(event.getStart());
		// Because unmatched times fall back to the first day, two events outside all days compare
		// equal, and so does an event outside all days paired with one in the first day, so
		// neither pair gets a header.
		return eventDay.getId() != findDayForTime(prevEvent.getStart()).getId();
	}

	public String getDayWeek(int day_of_week)
	{
		switch (day_of_week)
		{
			case 0: return "Sunday";
			case 1: return "Monday";
			case 2: return "Tuesday";
			case 3: return "Wednesday";
			case 4: return "Thursday";
			case 5: return "Friday";
			case 6: return "Saturday";
		}
		return " ";
	}

	public String getMonth(int month_of_year)
	{
		switch (month_of_year)
		{
			case 0: return "January";
			case 1: return "February";
			case 2: return "March";
			case 3: return "April";
			case 4: return "May";
			case 5: return "June";
			case 6: return "July";
			case 7: return "August";
			case 8: return "September";
			case 9: return "October";
			case 10: return "November";
			case 11: return "December";
		}
		return " ";
	}
}
