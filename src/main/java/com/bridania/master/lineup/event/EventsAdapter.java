/*
 * Backs a list of event rows: getView inflates or reuses a row, caches its child views in a
 * Holder, and processHolder fills in the title, image, stage, schedule count, ticket, registration
 * and common-button parts from one EventCellData. The rows come from the shared EventsDataSet.
 * Both filter methods rebuild its eventCellData list from database queries by stage and time,
 * optionally narrow it to events in the user's selected categories, and then call
 * notifyDataSetChanged. Tapping a row goes to an OnEventClickListener if one is set; otherwise it
 * opens an event detail screen chosen by the global app mode. Buttons inside a row log analytics
 * events and start WebActivity or an external view intent.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventsAdapter extends LifeCycleAdapter {
    public static final String TAG = EventsAdapter.class.getSimpleName();
    /**
     * Resource ids are used as view tag keys, so the Holder and the event id can sit on the same
     * row view without clashing.
     */
    public static final int KEY_HOLDER = R.id.holder;
    public static final int KEY_EVENT_ID = R.id.event_id;
    public static final int KEY_TASK_ID = R.id.event_view_task;
    /**
     * Shared with the caller: filter swaps the list inside this object rather than returning a new
     * data set.
     */
    public EventsDataSet mData;
    public Database db;
    public OnEventClickListener eventClickListener;

    /**
     * When true, getView prefixes each title with its 1-based position.
     */
    public boolean isOrdered = false;
    /**
     * When true, processHolder hides the schedule count line for every row.
     */
    public boolean hideSchedule;

    public EventsAdapter(EventsDataSet data) {
        super();

        mData = data;
        db = DatabaseFactory.getAppDatabase();

        // Counts are hidden whenever the active app preferences turn them off.
        hideSchedule = !PreferencesFactory.getActiveAppPreferences().showScheduleCounts();
    }

    public EventsAdapter(EventsDataSet data, boolean isOrdered) {
        this(data);
        this.isOrdered = isOrdered;

        // Recomputed with the same result the delegated constructor already stored.
        hideSchedule = !PreferencesFactory.getActiveAppPreferences().showScheduleCounts();
    }

    public EventsAdapter(EventsDataSet data, boolean isOrdered, boolean hideScheduleForEventsByCount) {
        this(data, isOrdered);

        // Here hiding also needs the caller's flag. With hideScheduleForEventsByCount false,
        // counts are shown even when the preferences turn them off. With true, the preferences
        // decide, as in the other constructors.
        hideSchedule = hideScheduleForEventsByCount &&
                !PreferencesFactory.getActiveAppPreferences().showScheduleCounts();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public int getCount() {
        // A missing data set or list counts as zero rows instead of failing.
        if (mData != null && mData.eventCellData != null) {
            return mData.eventCellData.size();
        }

        return 0;
    }

    @Override
    public EventCellData getItem(int i) {
        return mData.eventCellData.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The event id doubles as the row id.
        return getItem(position).getEventId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventCellData eventCellData = mData.eventCellData.get(position);

        View v = convertView;
        Holder holder;

        Context context = parent.getContext();

        // Only a new row is inflated and given a Holder. A recycled row already carries its Holder
        // under KEY_HOLDER, which spares the findViewById lookups.
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.event_list_item, parent, false);

            holder = new Holder(v);
            v.setTag(KEY_HOLDER, holder);
        } else {
            holder = (Holder) v.getTag(KEY_HOLDER);
        }

        // The click listener reads the event id back from this tag instead of capturing position,
        // so a recycled row always opens the event it currently shows. The id is also stored as
        // the view's default tag.
        v.setTag(KEY_EVENT_ID, eventCellData.getEventId());
        v.setTag(eventCellData.getEventId());

        // processHolder resets the name to the bare title. Because the label below is read after
        // it, a recycled row never gains a second number prefix.
        processHolder(holder, eventCellData, parent.getContext(), hideSchedule);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long eventId = (long) view.getTag(KEY_EVENT_ID);
                // The artist id is looked up in the database at tap time, not when the row is
                // bound.
                long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), eventId);

                // A registered listener takes over navigation entirely; the adapter picks a screen
                // itself only when no listener is set.
                if (eventClickListener != null) {
                    eventClickListener.onEventItemClicked(eventId, artistId);
                } else {
                    // Tour mode opens TourEventDetailActivity, and every other app mode opens
                    // ArtistDetailActivity. Both receive the artist and event ids.
                    if (PreferencesFactory.getGlobalPreferences().getAppMode() != GlobalPreferences.AppMode.FEST_TOUR) {
                        Intent intent = ArtistDetailActivity.createEventIntent(view.getContext(), artistId, eventId);
                        view.getContext().startActivity(intent);
                    } else {
                        Intent intent = TourEventDetailActivity.createEventIntent(view.getContext(), artistId, eventId);
                        view.getContext().startActivity(intent);
                    }
                }
            }
        });

        String unorderedLabel = holder.name.getText().toString();
        // Example: with isOrdered set, position 2 with the title "Main Act" becomes "3. Main Act".
        String orderedLabel = isOrdered ? (position + 1 + ". " + unorderedLabel) : unorderedLabel;
        holder.name.setText(orderedLabel);

        return v;
    }

    public EventsDataSet getData() {
        return mData;
    }

    public interface OnEventClickListener {
        void onEventItemClicked(long eventId, long artistId);
    }

    public void setOnEventClickListener(OnEventClickListener listener) {
        this.eventClickListener = listener;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, and
     * that exception is turned into false.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Being static, it needs no adapter instance and reads preferences itself. Each section sets
     * visibility in both branches, because a recycled row may still show parts from the event it
     * held before.
     */
    public static void processHolder(final Holder holder, final EventCellData eventCellData, final Context context,
                                      boolean hideSchedule) {

        holder.name.setText(eventCellData.getEventTitle());
        // Every row starts in the not-scheduled text color, and nothing later in this method
        // changes it.
        int color = context.getResources().getColor(R.color.lineup_list_item_not_scheduled);
        holder.name.setTextColor(color);
        holder.name.setTag(eventCellData.getEventId());

        ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), eventCellData.getImageUrl(), holder.image,
                R.drawable.list_view_default_ic);

        // Stage
        String stageName = eventCellData.getStageName();
        // A null or empty stage name removes the stage line instead of leaving a blank gap.
        if (stageName != null && !stageName.isEmpty()) {
            holder.stage.setText(stageName);
            holder.stage.setVisibility(View.VISIBLE);
        } else {
            holder.stage.setVisibility(View.GONE);
        }

        // Schedule
        if (hideSchedule) {
            holder.schedules.setVisibility(View.GONE);
        } else {
            long tempCount = eventCellData.getScheduledCount();
            ScheduledEvent scheduledEvent = new ScheduledEvent(eventCellData.getEventId());
            boolean isDirty = scheduledEvent.isDirty();
            boolean isScheduled = scheduledEvent.isScheduled();
            int loopCount = 0;

            // Adjust the stored count by the user's not yet synced change
            if (isDirty && isScheduled) {
                loopCount += 1;
            } else if (isDirty && !isScheduled) {
                loopCount = -1;
            }

            long count = tempCount + loopCount;

            String textString = context.getString(R.string.scheduled_label);

            // Displayed as the number, a space, then the localized label.
            holder.schedules.setText(count + " " + textString);
            holder.schedules.setVisibility(View.VISIBLE);
        }

        // Event Type
        holder.type.setVisibility(View.GONE);
        // The side color is made INVISIBLE rather than GONE, so it keeps its layout space while
        // the type label is removed.
        holder.sideColor.setVisibility(View.INVISIBLE);
        if (eventCellData.isFeatured()) {
            holder.featured.setVisibility(View.VISIBLE);
        } else {
            holder.featured.setVisibility(View.GONE);
        }

        // Tickets Remaining
        if (PreferencesFactory.getGlobalPreferences().isTicketsRemainingEnabled()
                && PreferencesFactory.getActiveAppPreferences().hasTicketListViewText()) {
            // Both the global tickets-remaining switch and the app's ticket list text setting must
            // be on. The available count is cast to int for display.
            holder.ticketsRemaining.setVisibility(View.VISIBLE);
            String ticketsRemainingText = context.getString(R.string.seats_remaining_label);
            holder.ticketsRemaining.setText(((int) eventCellData.getTicketsAvailable()) + " " + ticketsRemainingText);
        } else {
            holder.ticketsRemaining.setVisibility(View.GONE);
        }

        // Buy Tickets
        String ticketingUrl = eventCellData.getTicketingUrl();
        // Get Tickets shows only for a paid event whose ticketing URL is longer than one character
        // and which has no common bottom URL. When a common button is present, it takes this
        // button's place.
        if (eventCellData.isPaidEvent() && ticketingUrl != null &&
                ticketingUrl.length() > 1 && TextUtils.isEmpty(eventCellData.getCommonBottomUrl())) {
            holder.getTickets.setVisibility(View.VISIBLE);
            holder.getTickets.setTag(ticketingUrl);
            holder.getTickets.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Context app_context=ContextHelper.getApplicationContext();
                    // The title is read from the application context's resources, not from the
                    // row's context.
                    String TITLE_STRING=app_context.getResources().getString(R.string.get_tickets_text);
                    // Without a configured deep link package, a buy-tickets analytics event is
                    // logged and the URL opens inside WebActivity. With one, the URL goes to an
                    // ACTION_VIEW intent if that package is installed; otherwise the package's
                    // Play Store listing is opened.
                    if (!PreferencesFactory.getActiveAppPreferences().hasBuyTicketsDeepLink()) {
                        Bundle trackBundle = new Bundle();
                        trackBundle.putString(view.getContext().getString(R.string.analytics_param_key_category), view.getContext().getString(R.string.analytics_param_value_event));
                        trackBundle.putString(view.getContext().getString(R.string.analytics_param_key_name), eventCellData.getEventTitle());
                        String analyticsEvent = view.getContext().getString(R.string.analytics_event_buytickets);
                        AnalyticsManagerVersion4.trackEvent(view.getContext(), analyticsEvent, trackBundle);
                        Intent intent = new Intent(view.getContext().getApplicationContext(), WebActivity.class);
                        intent.putExtra("title_string", TITLE_STRING);
                        intent.putExtra("webview_url", eventCellData.getTicketingUrl());
                        view.getContext().startActivity(intent);
                    } else {
                        String packageName = PreferencesFactory.getActiveAppPreferences().getBuyTicketsDeepLink();
                        String getTicketUrl = eventCellData.getTicketingUrl();

                        if (isPackageInstalled(packageName, ContextHelper.getApplicationContext())) {
                            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getTicketUrl)));
                        } else {
                            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                }
            });
        } else {
            holder.getTickets.setVisibility(View.GONE);
        }

        //Register
        boolean isRegister = !TextUtils.isEmpty(eventCellData.getRegistrationUrl()) && TextUtils.isEmpty(eventCellData.getCommonBottomUrl());

        // Registration also gives way to the common button: it shows only when there is a
        // registration URL and no common bottom URL.
        holder.register.setVisibility(isRegister ? View.VISIBLE : View.GONE);

        if (isRegister) {
            // The listener is set only when the button is visible; a GONE button receives no taps.
            holder.register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("webview_url", eventCellData.getRegistrationUrl());
                    view.getContext().startActivity(intent);
                }
            });
        }

        // Ticket Status
        if(eventCellData.getTicketStatus() != null && eventCellData.getTicketStatus().length() > 1 && PreferencesFactory.getActiveAppPreferences().hasTicketListViewText()) {
            holder.ticketStatus.setText(eventCellData.getTicketStatus());
            holder.ticketStatus.setVisibility(View.VISIBLE);
        } else {
            holder.ticketStatus.setVisibility(View.GONE);
        }

        //Common
        boolean isCommon = !TextUtils.isEmpty(eventCellData.getCommonBottomUrl()) &&
                !TextUtils.isEmpty(eventCellData.getCommonButtonText()) &&
                !TextUtils.isEmpty(eventCellData.getCommonButtonColor());

        // The common button needs a non-empty URL, text and color.
        holder.common.setVisibility(isCommon ? View.VISIBLE : View.GONE);

        if (isCommon) {

            holder.commonText.setText(eventCellData.getCommonButtonText());
            String colorText = eventCellData.getCommonButtonColor();
            // A bare six-digit hex value gets a leading '#'; for example, "1A2B3C" becomes
            // "#1A2B3C".
            if(colorText.length() == 6 && !colorText.startsWith("#")) {
                colorText = "#" + colorText;
            }
            String pattern = "^#[A-Fa-f0-9]{6}";
            Pattern p = Pattern.compile(pattern);
            // matches() tests the whole string, so anything other than '#' followed by exactly six
            // hex digits, such as "#1A2B3C4D" or "red", falls back.
            Matcher m = p.matcher(colorText);
            // Fall back to the festival color when the given color is not valid
            if(!m.matches()) {
                Context app_context = ContextHelper.getApplicationContext();
                int valueColor = ContextCompat.getColor(app_context, R.color.main_fest_color);
                // The alpha byte is masked off and the rest is printed as six lowercase hex
                // digits. For example, 0xFF1A2B3C gives "#1a2b3c", which Color.parseColor accepts.
                colorText = String.format("#%06x", valueColor & 0xFFFFFF);
            }

            // Only the background tint of the button text is colored.
            holder.commonText.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorText)));

            holder.common.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Logs the event title and the button's text and URL, then opens that URL in
                    // WebActivity with the button text as the page title.
                    Bundle trackBundle = new Bundle();
                    trackBundle.putString(view.getContext().getString(R.string.analytics_param_key_category), view.getContext().getString(
                            R.string.analytics_param_value_event));
                    trackBundle.putString(view.getContext().getString(R.string.analytics_param_key_eventname), eventCellData.getEventTitle());
                    trackBundle.putString(view.getContext().getString(R.string.analytics_param_key_buttonname),
                            eventCellData.getCommonButtonText());
                    trackBundle.putString(view.getContext().getString(R.string.analytics_param_key_buttonurl),
                            eventCellData.getCommonBottomUrl());
                    String analyticsEvent = view.getContext().getString(R.string.analytics_event_commonbutton);
                    AnalyticsManagerVersion4.trackEvent(view.getContext(), analyticsEvent, trackBundle);

                    Intent intent = new Intent(view.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("webview_url", eventCellData.getCommonBottomUrl());
                    intent.putExtra("title_string", eventCellData.getCommonButtonText());
                    view.getContext().startActivity(intent);
                }

            });
        }
    }

    /**
     * Caches a row's child views once per inflated row. The same Holder is then rebound to
     * whichever event the recycled row shows.
     */
    public static class Holder {
        public TextView name;
        public ImageView image;
        public TextView featured;
        public TextView stage;
        public TextView schedules;
        public TextView type;
        public View sideColor;
        public TextView ticketStatus;
        public ViewGroup getTickets;
        public TextView getTicketsText;
        public TextView ticketsRemaining;
        public ViewGroup register;
        public TextView registerText;
        public ViewGroup common;
        public TextView commonText;

        public Holder(View v) {
            image = v.findViewById(R.id.event_list_item_image);
            name = v.findViewById(R.id.event_list_item_name);
            featured = v.findViewById(R.id.event_list_item_featured_image);
            stage = v.findViewById(R.id.event_list_item_stage);
            schedules = v.findViewById(R.id.event_list_item_schedules);
            type = v.findViewById(R.id.event_list_item_type);
            sideColor = v.findViewById(R.id.event_type_side_color);
            ticketStatus = v.findViewById(R.id.event_list_item_ticket_status);
            getTickets = v.findViewById(R.id.event_list_item_get_tickets);
            getTicketsText = v.findViewById(R.id.event_list_item_get_tickets_txt);
            ticketsRemaining = v.findViewById(R.id.event_list_item_tickets_remaining);
            register = v.findViewById(R.id.event_list_item_register);
            registerText = v.findViewById(R.id.event_list_item_register_txt);
            common = v.findViewById(R.id.event_list_item_common_button);
            commonText = v.findViewById(R.id.event_list_item_common_button_text);
        }
    }

    /**
     * Rebuilds the shown events for one stage. With both days given, a single query covers the
     * span from day's start to endDay's end. If either day is null, each schedule day is queried
     * in turn and the results are concatenated. The ids are collected in tagPool alongside the
     * cells so the category step can rebuild from them.
     */
    public void filter(long stageId, ScheduleDay day, ScheduleDay endDay) {

        List<Long> tagPool = new ArrayList<>();
        List<EventCellData> newSet = new ArrayList<>();

        if (day != null && endDay != null) {

            long start = day.getStart();
            long end = endDay.getEnd();

            tagPool = ModelQueries.getEventsByStageAndTime(DatabaseFactory.getAppDatabase(), stageId, start, end);

            String tagPoolString = Utils.convertLongArrayListToString(tagPool);
            newSet = ModelQueries.createEventCellDataFromEventIds(db, tagPoolString);

        } else {

            List<ScheduleDay> days = ModelQueries.getAllScheduleDays(db);

            // Results are appended day by day in the order getAllScheduleDays returns the days.
            for (ScheduleDay scheduleDay : days) {

                List<Long> eventIds = ModelQueries.getEventsByStageAndTime(DatabaseFactory.getAppDatabase(), stageId, scheduleDay.getStart(), scheduleDay.getEnd());
                String eventIdsString = Utils.convertLongArrayListToString(eventIds);
                List<EventCellData> events = ModelQueries.createEventCellDataFromEventIds(db, eventIdsString);

                newSet.addAll(events);
                tagPool.addAll(eventIds);

            }
        }

        // Track events
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {

            // Get category events
            List<Long> categorizedEvents = ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase());
            // The selected category ids come from the user database, while the events in those
            // categories come from the app database.
            String cats = Utils.convertLongArrayListToString(categorizedEvents);
            List<Long> catEvents = ModelQueries.getAllCategorizedEvents(db, cats);

            // Remove all events from the day/stage search results
            // that are not also categorized events
            List<Long> tempList = new ArrayList<>(tagPool);

            // tagPool.get(x) is a Long, so remove(Object) drops the first matching id, not an
            // index. An uncategorized id listed twice is visited twice, so both copies go.
            // Example: tagPool [4, 7, 9] with catEvents [7] leaves [7].
            for (int x = 0; x < tagPool.size(); x++) {
                if (!catEvents.contains(tagPool.get(x))) {
                    tempList.remove(tagPool.get(x));
                }
            }

            // clean up
            tagPool.clear();
            // The cells built earlier are dropped and rebuilt from the kept ids only, so with
            // tracking on, the unfiltered newSet is never shown.
            newSet.clear();

            // Convert the Long events list to a String
            String tagString = Utils.convertLongArrayListToString(tempList);

            // Gets Event cells based on Event Ids
            newSet = ModelQueries.createEventCellDataFromEventIds(db, tagString);

        }

        // The shared data set is changed in place, so anything holding the same EventsDataSet sees
        // the new list.
        mData.eventCellData = newSet;
        this.notifyDataSetChanged();
    }

    /**
     * Same flow as the other filter, except every query also applies the event type ids. When
     * bookmarked is true, the query includes those types; otherwise it excludes them.
     */
    public void filter(long stageId, ScheduleDay day, ScheduleDay endDay, long[] eventTypeFilterList, boolean bookmarked) {

        List<Long> tagPool = new ArrayList<>();
        List<EventCellData> newSet = new ArrayList<>();

        // Converted once and reused for every day's query.
        String eventTypeFilterIds = Utils.convertLongArrayToString(eventTypeFilterList);

        if (day != null && endDay != null) {
            long start = day.getStart();
            long end = endDay.getEnd();

            if (bookmarked) {
                tagPool = ModelQueries.getEventsByStageAndTimeIncludingEventTypes(DatabaseFactory.getAppDatabase(), stageId, start, end, eventTypeFilterIds);
            } else {
                tagPool = ModelQueries.getEventsByStageAndTimeExcludingEventTypes(DatabaseFactory.getAppDatabase(), stageId, start, end, eventTypeFilterIds);
            }

            String tagPoolString = Utils.convertLongArrayListToString(tagPool);
            newSet = ModelQueries.createEventCellDataFromEventIds(db, tagPoolString);
        } else {

            List<ScheduleDay> days = ModelQueries.getAllScheduleDays(db);

            for (ScheduleDay scheduleDay : days) {

                List<Long> eventIds;

                if (bookmarked) {
                    eventIds = ModelQueries.getEventsByStageAndTimeIncludingEventTypes(DatabaseFactory.getAppDatabase(), stageId, scheduleDay.getStart(), scheduleDay.getEnd(), eventTypeFilterIds);
                } else {
                    eventIds = ModelQueries.getEventsByStageAndTimeExcludingEventTypes(DatabaseFactory.getAppDatabase(), stageId, scheduleDay.getStart(), scheduleDay.getEnd(), eventTypeFilterIds);
                }

                String eventIdsString = Utils.convertLongArrayListToString(eventIds);
                List<EventCellData> events = ModelQueries.createEventCellDataFromEventIds(db, eventIdsString);

                newSet.addAll(events);
                tagPool.addAll(eventIds);
            }
        }

        // Track events
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {

            // Get category events
            List<Long> categorizedEvents = ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase());
            String cats = Utils.convertLongArrayListToString(categorizedEvents);
            List<Long> catEvents = ModelQueries.getAllCategorizedEvents(db, cats);

            // Remove all events from the day/stage search results
            // that are not also categorized events
            List<Long> tempList = new ArrayList<>(tagPool);

            // Same Long-object removal as in the other filter.
            for (int x = 0; x < tagPool.size(); x++) {
                if (!catEvents.contains(tagPool.get(x))) {
                    tempList.remove(tagPool.get(x));
                }
            }

            // clean up
            tagPool.clear();
            newSet.clear();

            // Convert the Long events list to a String
            String tagString = Utils.convertLongArrayListToString(tempList);

            // Gets Event cells based on Event Ids
            newSet = ModelQueries.createEventCellDataFromEventIds(db, tagString);

        }

        // notifyDataSetChanged makes the list call getCount and getView again for the new rows.
        mData.eventCellData = newSet;
        this.notifyDataSetChanged();
    }
}
