/*
 * Spinner adapter over a list of schedule days, with an optional leading "all days" entry that
 * shifts every real day down one position. Labels come from formatLabel, which prefers a day's own
 * title, then a "today" label, then a date string. Dates are rendered in Chicago time by
 * formatters shared across all instances and built once from string resources. selectedPosition
 * holds the raw spinner position and drives both the drop-down highlight and getSelectedDay.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarSpinnerAdapter;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.TimeUtils;

import app.broadcast.TextHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DaysAdapter extends ActionBarSpinnerAdapter {

    /**
     * May be null; getCount then reports zero rows.
     */
    public List<ScheduleDay> scheduleDays;
    public String todayLabel;
    public String allDaysLabel;
    public boolean allDaysEnabled;
    public Context context;


    public DaysAdapter(Context context, List<ScheduleDay> scheduleDays) {
        super();
        this.scheduleDays = scheduleDays;
        // Upper-cased once at construction with the default locale, matching the upper-cased date
        // labels.
        this.todayLabel = context.getString(R.string.today).toUpperCase(Locale.getDefault());
        this.allDaysLabel = context.getString(R.string.all_days);
        this.context = context;
        setTwoLineEnabled(true);
    }

    public boolean hasAllDays() {
        return allDaysEnabled;
    }

    /**
     * A list with exactly one day never gets an "all days" entry, whatever is passed. The check
     * uses the list held at call time.
     */
    public void setHasAllDays(boolean value) {
        if (scheduleDays != null && scheduleDays.size() == 1) {
            allDaysEnabled = false;
        } else {
            allDaysEnabled = value;
        }
    }

    /**
     * Priority order: the "all days" label at position 0 when enabled, then the day's non-empty
     * title, then the today label, then a formatted date. Example: with "all days" on, position 2
     * maps to scheduleDays[1]. fullFormatting chooses the day-plus-date pattern over the day-only
     * pattern.
     */
    public final CharSequence formatLabel(int position, boolean fullFormatting) {
        // The first position is the "all days" entry when it is enabled
        if (allDaysEnabled && position == 0) {
            return allDaysLabel;
        } else {
            // DATE LOGIC
            ScheduleDay day = getItem(position);
            // Day start times are in seconds; the long multiplication converts them to
            // milliseconds for Date.
            Date date = new Date(day.getStart() * 1000L);
            String title = day.getTitle();

            if (title != null && !title.isEmpty()) {
                return title;
            }

            // The day's calendar fields are read in Chicago time and compared field by field with
            // the calendar returned by TimeUtils.getCurrentCalendar.
            Calendar c = Calendar.getInstance(DaysAdapter.chicagoTimeZone, Locale.getDefault());
            c.setTime(date);
            final Calendar tempCal = TimeUtils.getCurrentCalendar();
            boolean isToday = (c.get(Calendar.YEAR) == tempCal.get(Calendar.YEAR)) && (c.get(Calendar.MONTH) == tempCal.get(Calendar.MONTH)) && (c.get(Calendar.DAY_OF_MONTH) == tempCal.get(Calendar.DAY_OF_MONTH));

            if (isToday) {
                return this.todayLabel;
            } else {
                if (fullFormatting)
                    return dayDateFormat.format(date).toUpperCase(Locale.getDefault());
                else
                    return dayFormat.format(date).toUpperCase(Locale.getDefault());
            }
        }
    }

    /**
     * Stores the raw spinner position, so with "all days" on, position 0 means the combined entry
     * and not the first day.
     */
    public void onDaySelected(int position) {
        selectedPosition = position;
    }

    public ScheduleDay getSelectedDay() {
        // Returns null when "all days" is enabled and the combined entry is selected.
        return getItem(selectedPosition);
    }

    @Override
    public int getCount() {
        if (scheduleDays == null) {
            return 0;
        }

        int dayCount = scheduleDays.size();
        if (allDaysEnabled) {
            // The combined entry adds one row; for example, 4 days with "all days" on gives a
            // count of 5.
            dayCount += 1;
        }
        return dayCount;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ScheduleDay getItem(int position) {
        // With "all days" on, position 0 has no day and returns null, and other positions map to
        // index position − 1. Otherwise positions past the end are clamped to the last day; for
        // example, 3 days at position 5 gives index 2. Clamping needs at least one day in the
        // list.
        if (allDaysEnabled) {
            if (position == 0) {
                return null;
            }
            return scheduleDays.get(position - 1);
        } else {
            return scheduleDays.get(position >= scheduleDays.size() ? scheduleDays.size() - 1 : position);
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        boolean isSelected = selectedPosition == position;
        // The selected row gets the main colour; other rows use the selector drawable so they
        // still show pressed feedback.
        view.setBackgroundResource(isSelected ? R.color.main_fest_color : R.drawable.action_bar_spinner_item_selector);

        TextView text1 = (TextView) view.findViewById(R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);
        // ARGB values: opaque white text on the selected row and opaque black text elsewhere.
        text1.setTextColor(isSelected ? 0xffffffff : 0xff000000);
        text2.setTextColor(isSelected ? 0xffffffff : 0xff000000);

        return view;
    }

    @Override
    public CharSequence getText(int position) {
        // The collapsed spinner's first line is the same fixed title for every position.
        return context.getString(R.string.menu_dates_spinner_title);
    }

    @Override
    public CharSequence getDropDownText1(int position) {
        return formatLabel(position, false);
    }

    @Override
    public CharSequence getDropDownText2(int position) {
        // For the combined entry, the second line is a date range from the first day's start to
        // the end entry's start.
        if (allDaysEnabled && position == 0) {
            // This is the logic for showing the formatted date range
            if (scheduleDays != null && scheduleDays.size() >= 1) {
                ScheduleDay firstDay = scheduleDays.get(0);
                ScheduleDay lastDay = (ScheduleDay) TextHelper.getFromEnd(scheduleDays, 1);

                // Start dates of the first and the last day
                Date startDate = new Date(firstDay.getStart() * 1000L);
                Date endDate = new Date(lastDay.getStart() * 1000L);

                TimeZone central = TimeZone.getTimeZone("America/Chicago");

                // Now switch them into Central time to figure out their months
                Calendar calendarStart = Calendar.getInstance(central);
                calendarStart.setTime(startDate);
                Calendar calendarEnd = Calendar.getInstance(central);
                calendarEnd.setTime(endDate);

                // Months in Central time
                int startMonth = calendarStart.get(Calendar.MONTH);
                int endMonth = calendarEnd.get(Calendar.MONTH);

                String startText = "";
                String endText = "";
                // In the same month, the start uses the full date format and the end shows only
                // the day of the month. Across months, both ends use the short format. The results
                // are joined with a dash.
                if (startMonth == endMonth) {
                    startText = DaysAdapter.dateFormat.format(startDate).toUpperCase(Locale.getDefault());
                    endText = DaysAdapter.dayOfMonthFormat.format(endDate);
                } else {
                    startText = DaysAdapter.shortDateFormat.format(startDate).toUpperCase(Locale.getDefault());
                    endText = DaysAdapter.shortDateFormat.format(endDate).toUpperCase(Locale.getDefault());
                }
                String dash = "-";
                String rangeText = TextHelper.concatThree(startText, dash, endText);
                return rangeText;
            }
            // With no days there is no range to show, so the line is empty.
            return "";
        } else {
            ScheduleDay day = getItem(position);
            String title = day.getTitle();
            if (title != null && !title.isEmpty()) {
                // Titled days return no second line; the title alone appears on the first line
                // through formatLabel.
                return null;
            }
            Date date = new Date(day.getStart() * 1000L);
            return dateFormat.format(date).toUpperCase(Locale.getDefault());
        }
    }

    @Override
    public CharSequence getText2(int position) {
        // The same preference that limits the list to one day also chooses the longer
        // day-plus-date label for the collapsed spinner.
        final boolean showSelectedDayEvents = PreferencesFactory.getActiveAppPreferences().getShowSelectedDayEvents();
        return formatLabel(position, showSelectedDayEvents);
    }

    /**
     * Returns an index into scheduleDays, not a spinner position, so callers must add one when
     * "all days" is on. It picks the first day whose Chicago day-of-year is at or after todayCal's
     * and whose year is at least todayCal's, checking the two conditions separately; it returns 0
     * when no day matches or the list is null.
     */
    public int getPositionOnDate(Date startDate, Calendar todayCal) {
        int startDay = todayCal.get(Calendar.DAY_OF_YEAR);
        int year = todayCal.get(Calendar.YEAR);

        if (scheduleDays != null) {
            int i2 = 0;
            while (i2 < scheduleDays.size()) {
                ScheduleDay day = scheduleDays.get(i2);
                Calendar dayCal = Calendar.getInstance(DaysAdapter.chicagoTimeZone);
                dayCal.setTimeInMillis(day.getStart() * 1000L);

                int dayDay = dayCal.get(Calendar.DAY_OF_YEAR);
                int dayYear = dayCal.get(Calendar.YEAR);

                if (startDay <= dayDay && year <= dayYear) {
                    return i2;
                }

                i2++;
            }
        }

        return 0;
    }

    /**
     * These statics are built when the class first loads, so ContextHelper must already have an
     * application context by then. The locale is fixed at that moment.
     */
    public static final Locale locale = ContextHelper.getApplicationContext().getResources().getConfiguration().locale;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(ContextHelper.getApplicationContext().getString(R.string.day_spinner_format_date), locale);
    public static final SimpleDateFormat shortDateFormat = new SimpleDateFormat(ContextHelper.getApplicationContext().getString(R.string.day_spinner_format_date_short), locale);
    public static final SimpleDateFormat dayFormat = new SimpleDateFormat(ContextHelper.getApplicationContext().getString(R.string.day_spinner_format_day), locale);
    public static final SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat(ContextHelper.getApplicationContext().getString(R.string.day_spinner_format_day_of_the_month), locale);
    public static final SimpleDateFormat dayDateFormat = new SimpleDateFormat(ContextHelper.getApplicationContext().getString(R.string.day_spinner_format_day_date), locale);
    public static final TimeZone chicagoTimeZone = TimeZone.getTimeZone("America/Chicago");

    static {
        dateFormat.setTimeZone(chicagoTimeZone);
        dayFormat.setTimeZone(chicagoTimeZone);
        dayOfMonthFormat.setTimeZone(chicagoTimeZone);
        dayDateFormat.setTimeZone(chicagoTimeZone);
        shortDateFormat.setTimeZone(chicagoTimeZone);
    }

    /**
     * Starts at 0, which is the combined entry when "all days" is on and the first day otherwise.
     */
    public int selectedPosition = 0;
}
