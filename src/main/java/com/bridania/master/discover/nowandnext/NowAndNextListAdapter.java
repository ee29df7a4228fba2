/*
 * Builds the rows of a list of events that are running now or start, end or are running within the
 * next NOW_PLAYING_INTERVAL of festival time. loadEvents queries the app database for that window,
 * filtered by the user's selected categories when schedule tracking is on. It joins each event row
 * to its artist's list image and fills two parallel lists: the lightweight NowPlayingEvent rows
 * and their event ids. getView uses the id at a position to fetch the full Event model, then binds
 * the name, image, stage, counts, type colour, ticket, status and register views. loadEvents must
 * run before the adapter is queried, because both lists start as null.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose positions index nowPlayingEvents and eventIds together, so the two lists must
 * always stay the same length and order.
 */
public class NowAndNextListAdapter extends LifeCycleAdapter {
    /**
     * Width of the look-ahead window, 60 * 60 = 3600, in the same units as the time returned by
     * TimeUtils.getCurrentUserTimeAsFestivalTime.
     */
    public static final long NOW_PLAYING_INTERVAL = 60 * 60;
    /**
     * Null until loadEvents runs; each load replaces it with a new list rather than clearing it.
     */
    public ArrayList<NowPlayingEvent> nowPlayingEvents = null;
    /**
     * Holds the event id for each entry of nowPlayingEvents at the same index; getView reads ids
     * from here, not from the row objects.
     */
    public ArrayList<Long> eventIds = null;

    /**
     * Plain holder for one result row of the window query, plus the artist's list image URL.
     */
    public class NowPlayingEvent {
        public boolean isScheduled;
        public long eventId, startTime, endTime, stageId, artistId;
        public String title;
        public int scheduledCount;
        public String imageUrl;
        /**
         * Only a scheduledCheck of exactly 1 marks the event as scheduled; 0 or any other value
         * leaves isScheduled false.
         */
        public NowPlayingEvent(long eventId, String title, int scheduledCount, int scheduledCheck, long startTime, long endTime, long stageId, long artistId, String imageUrl) {
            if (scheduledCheck == 1) {
                isScheduled = true;
            } else {
                isScheduled = false;
            }
            this.eventId = eventId;
            this.title = title;
            this.stageId = stageId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.scheduledCount = scheduledCount;
            this.artistId = artistId;
            this.imageUrl = imageUrl;
        }
        public long getEndTime() {
            return endTime;
        }
        public long getId() {
            return eventId;
        }
        public long getStartTime() {
            return startTime;
        }
        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
        public void setId(long id) {
            this.eventId = id;
        }
        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }
    }

    /**
     * Returns the live list from the most recent load, or null before the first load.
     */
    public List<Long> getEvents() {
        return eventIds;
    }

    /**
     * Does the same full reload as loadAllNowAndNextEvents; nothing filters on end times here.
     */
    public void loadOnlyEventsWithEndTimes() {
        loadEvents();
    }

    public void loadAllNowAndNextEvents() {
        loadEvents();
    }

    public final void loadEvents() {

        // New lists are built on every call, so results from an earlier load never mix with the
        // new ones.
        nowPlayingEvents = new ArrayList<>();
        eventIds = new ArrayList<>();
        long currentTimeFestTimezone = TimeUtils.getCurrentUserTimeAsFestivalTime();
        // Example: with the current festival time at 1000, the window runs from 1000 up to, but
        // not including, 4600.
        long maxTime = currentTimeFestTimezone + NOW_PLAYING_INTERVAL;

        Cursor currentEventCursor;
        Database database = DatabaseFactory.getAppDatabase();

        // With schedule tracking on, only events in one of the user's selected categories are
        // kept; otherwise every event in the window is kept.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            ArrayList<Long> selectedIds = ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase());
            String commaSeparatedSelectedIds = Utils.convertLongArrayListToString(selectedIds);

            StringBuilder builder = new StringBuilder();
            // json_each yields one row per category id of an event, so DISTINCT collapses an event
            // that matches several selected categories into a single row.
            builder.append("SELECT DISTINCT EventId, EventTitle, Scheduled, IsScheduled, ");
            builder.append("StartTime, EndTime, StageId, ArtistId FROM Events, json_each(CategoryIds) ");
            builder.append("WHERE json_each.value IN (" + commaSeparatedSelectedIds + ") AND ");
            // An event matches if it starts in the window, ends in the window, or started at or
            // before now and has not yet ended; with now=1000, max=4600, Start 500/End 2000
            // matches the third test, Start 3000/End 5000 the first, and Start 5000 none.
            builder.append("((StartTime >= " + currentTimeFestTimezone + " AND StartTime < " + maxTime + ") OR ");
            builder.append("(EndTime >= " + currentTimeFestTimezone + " AND EndTime < " + maxTime + ") OR ");
            builder.append("(EndTime >= " + currentTimeFestTimezone + " AND StartTime <= " + currentTimeFestTimezone + ")) ");
            builder.append("ORDER BY StartTime ASC, EventTitle ASC");
            currentEventCursor = database.rawQuery(builder.toString());

        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT EventId, EventTitle, Scheduled, IsScheduled, StartTime, ");
            builder.append("EndTime, StageId, ArtistId FROM Events ");
            builder.append("WHERE (StartTime >= " + currentTimeFestTimezone + " AND StartTime < " + maxTime + ") OR ");
            builder.append("(EndTime >= " + currentTimeFestTimezone + " AND EndTime < " + maxTime + ") OR ");
            builder.append("(EndTime >= " + currentTimeFestTimezone + " AND StartTime <= " + currentTimeFestTimezone + ") ");
            builder.append("ORDER BY StartTime ASC, EventTitle ASC");
            currentEventCursor = database.rawQuery(builder.toString());
        }
        // A null cursor leaves both lists empty, so the list shows no rows.
        if (currentEventCursor != null) {
            try {
                if (currentEventCursor.moveToFirst()) {
                    do {
                        // Fetches the artist's list image for each event; an event whose ArtistId
                        // has no Artists row is left out of both lists.
                        Cursor imageCursor = database.rawQuery("SELECT ListViewImage FROM Artists WHERE ArtistId=" + (int) currentEventCursor.getLong(7));
                        try {
                            if (imageCursor.moveToFirst()) {
                                try {
                                    // Column indices follow the SELECT order (0 EventId through 7
                                    // ArtistId), so both queries must keep that column order.
                                    nowPlayingEvents.add(new NowPlayingEvent(currentEventCursor.getLong(0),
                                            currentEventCursor.getString(1),
                                            currentEventCursor.getInt(2),
                                            currentEventCursor.getInt(3),
                                            currentEventCursor.getLong(4),
                                            currentEventCursor.getLong(5),
                                            currentEventCursor.getLong(6),
                                            currentEventCursor.getLong(7),
                                            imageCursor.getString(0)));
                                    // Added only after the row object was added, so a failure
                                    // while building the row leaves both lists unchanged and still
                                    // aligned.
                                    eventIds.add(currentEventCursor.getLong(0));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } finally {
                            // Each per-row image cursor is closed before moving on, even when
                            // building the row throws.
                            imageCursor.close();
                        }
                    } while (currentEventCursor.moveToNext());
                }
            } finally {
                // Closed in finally so the event cursor is released even if a row lookup throws.
                currentEventCursor.close();
            }
        }
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if loadEvents has not run yet.
        return nowPlayingEvents.size();
    }

    @Override
    public NowPlayingEvent getItem(int position) {
        return nowPlayingEvents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the event id as the stable item id.
        return nowPlayingEvents.get(position).eventId;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View eventView;
        // Inflates a new row only when the list offers no recycled view to reuse.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            eventView = inflater.inflate(R.layout.event_list_item, parent, false);
        } else {
            eventView = convertView;
        }

        final Context context = parent.getContext();
        final Event event;
        try {
            // Loads the full Event model by the id stored at this position, which supplies the
            // fields the row object lacks.
            event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventIds.get(position));
        } catch (Exception e) {
            e.printStackTrace();
            // If the model cannot be loaded, the view is returned without being bound, so a
            // recycled row keeps whatever it showed before.
            return eventView;
        }

        ImageView image = (ImageView) eventView.findViewById(R.id.event_list_item_image);
        TextView name = (TextView) eventView.findViewById(R.id.event_list_item_name);
        TextView next = (TextView) eventView.findViewById(R.id.event_list_item_featured_image);
        TextView location = (TextView) eventView.findViewById(R.id.event_list_item_stage);
        TextView schedules = (TextView) eventView.findViewById(R.id.event_list_item_schedules);
        TextView typeView = (TextView) eventView.findViewById(R.id.event_list_item_type);
        View eventTypeView = eventView.findViewById(R.id.event_type_side_color);

        TextView status = (TextView) eventView.findViewById(R.id.event_list_item_ticket_status);
        ViewGroup getTicketsBtn = (ViewGroup) eventView.findViewById(R.id.event_list_item_get_tickets);
        TextView getTicketsLabel = (TextView) eventView.findViewById(R.id.event_list_item_get_tickets_txt);
        TextView ticketsRemaining = (TextView) eventView.findViewById(R.id.event_list_item_tickets_remaining);
        ViewGroup registerBtn = (ViewGroup) eventView.findViewById(R.id.event_list_item_register);
        RelativeLayout commonBtn = (RelativeLayout) eventView.findViewById(R.id.event_list_item_common_button);


        // Resets optional views on every bind so a recycled row does not keep a previous event's
        // state; status and the tickets button may be shown again below.
        next.setVisibility(View.GONE);
        status.setVisibility(View.GONE);
        getTicketsBtn.setVisibility(View.GONE);
        commonBtn.setVisibility(View.GONE);

        NowPlayingEvent nowPlayingEvent = nowPlayingEvents.get(position);

        // The artist id comes from the query row and the event id from the loaded model; both are
        // captured for the click listener.
        final long artistId = nowPlayingEvent.artistId;
        final long eventId = event.getId();

        // The register button appears only when the event has a non-empty registration URL, which
        // the click opens in WebActivity.
        boolean displayRegBtn = !TextUtils.isEmpty(event.getRegistrationUrl());
        registerBtn.setVisibility(displayRegBtn ? View.VISIBLE : View.GONE);

        if (displayRegBtn) {
            registerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webPageIntent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    webPageIntent.putExtra("webview_url", event.getRegistrationUrl());
                    v.getContext().startActivity(webPageIntent);
                }
            });
        }

        name.setText(nowPlayingEvent.title);

        // The title colour marks whether the query row flagged the event as scheduled.
        if (nowPlayingEvent.isScheduled) {
            name.setTextColor(context.getResources().getColor(R.color.lineup_list_item_scheduled));
        } else {
            name.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_scheduled));
        }


        ImageLoader.loadImageWithPlaceholder(image.getContext(), nowPlayingEvent.imageUrl, image, R.drawable.list_view_default_ic);

        Database database = DatabaseFactory.getAppDatabase();
        location.setText(ModelQueries.getStageNameById(database, nowPlayingEvent.stageId));
        // The count text is always set; the preference only decides whether it is shown.
        schedules.setText(nowPlayingEvent.scheduledCount + " Scheduled");

        if (PreferencesFactory.getActiveAppPreferences().showScheduleCounts()) {
            schedules.setVisibility(View.VISIBLE);
        } else {
            schedules.setVisibility(View.GONE);
        }

        GlobalPreferences globalPreferences = PreferencesFactory.getGlobalPreferences();
        if (globalPreferences.isTicketsRemainingEnabled()) {
            ticketsRemaining.setVisibility(View.VISIBLE);
            ticketsRemaining.setText((int) event.getTicketsAvailable() + " seats remaining");
        } else {
            ticketsRemaining.setVisibility(View.GONE);
        }


        String colorHex = ModelQueries.getEventTypeColor(DatabaseFactory.getAppDatabase(), event.getEventTypeId());
        // A missing or empty colour, or the hide preference, removes the type label; the side
        // strip goes INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (colorHex == null || colorHex.isEmpty() || PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
            typeView.setVisibility(View.GONE);
            eventTypeView.setVisibility(View.INVISIBLE);
        } else {
            typeView.setVisibility(View.VISIBLE);
            eventTypeView.setVisibility(View.VISIBLE);
            typeView.setTextColor(Color.parseColor(colorHex));
            typeView.setText(ModelQueries.getEventTypeName(DatabaseFactory.getAppDatabase(), event.getEventTypeId()));
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // views sharing the same drawable; colorHex must be a format Color.parseColor accepts
            // or it throws IllegalArgumentException.
            Drawable d = typeView.getCompoundDrawables()[0];
            d.mutate().setColorFilter(null);
            d.setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_ATOP);
            typeView.setCompoundDrawables(d, null, null, null);
            eventTypeView.setBackgroundColor(Color.parseColor(colorHex));
        }

        // A ticketing URL must be longer than one character and the global tickets button
        // preference must be on.
        boolean activateGetTickets = ((event.getTicketingUrl() != null) && (event.getTicketingUrl().length() > 1) &&
                PreferencesFactory.getGlobalPreferences().hasLineupListTicketBtnEnabled());

        if (activateGetTickets) {

            getTicketsBtn.setVisibility(View.VISIBLE);

            if (event.isPaidEvent()) {
                getTicketsLabel.setBackgroundResource(R.drawable.featured_buy_btn);
                getTicketsLabel.setCompoundDrawables(context.getResources().getDrawable(R.drawable.featured_buy_ic), null, null, null);
            } else {
                getTicketsLabel.setBackgroundResource(R.drawable.sec_btn);
                getTicketsLabel.setCompoundDrawables(context.getResources().getDrawable(R.drawable.featured_buy_ic), null, null, null);
            }

            // The ticketing URL is kept as the button's tag; no click listener is attached to the
            // button here.
            getTicketsBtn.setTag(event.getTicketingUrl());

        } else {
            getTicketsBtn.setVisibility(View.GONE);
        }

        // Statuses of one character or fewer are treated as absent and hidden.
        if (event.getTicketStatus() != null && event.getTicketStatus().length() > 1) {
            status.setText(event.getTicketStatus());
            status.setVisibility(View.VISIBLE);
        } else {
            status.setVisibility(View.GONE);
        }

        eventView.setTag(nowPlayingEvent.eventId);
        eventView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In FEST_TOUR mode, or when the app shows tour details, a tap opens the tour
                // event detail; otherwise it opens the artist detail for the same artist and
                // event.
                if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR ||
                        PreferencesFactory.getActiveAppPreferences().getFestappShowsTourDetails()) {
                    Intent intent = TourEventDetailActivity.createEventIntent(v.getContext(), artistId, eventId);
                    v.getContext().startActivity(intent);
                } else {
                    Intent intent = ArtistDetailActivity.createEventIntent(v.getContext(), artistId, eventId);
                    v.getContext().startActivity(intent);
                }
            }
        });

        return eventView;
    }
}
