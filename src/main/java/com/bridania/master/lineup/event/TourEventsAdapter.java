/*
 * Binds a list of tour events to reusable row views for an AdapterView. Each row shows the event
 * title, an optional stage name and a formatted start time. When the data set and preferences
 * allow, it also shows the names of the event's participants. For events that have not started
 * yet, ticket and registration buttons log an analytics event and open their URL in WebActivity,
 * and a ticket-status alert is shown. Row clicks look up the event's artist id in the database and
 * pass both ids to OnEventClickListener.
 */
package com.bridania.master.lineup.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.WebActivity;

import app.broadcast.TextHelper;

import java.util.List;

public class TourEventsAdapter extends BaseAdapter {

    /**
     * Supplies the rows through eventCellData and the optional participantsMap keyed by event id.
     * The adapter keeps this reference and reads it on every bind.
     */
    public EventsDataSet eventsDataSet;

    /**
     * May be null; row clicks are then ignored.
     */
    public OnEventClickListener clickListener;

    /**
     * Receives the clicked event id together with the artist id looked up for that event.
     */
    public interface OnEventClickListener {
        void onEventItemClicked(long eventId, long artistId);
    }

    public TourEventsAdapter(EventsDataSet eventsDataSet, OnEventClickListener clickListener) {
        this.eventsDataSet = eventsDataSet;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return eventsDataSet.eventCellData.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the event id as the row id.
        return getItem(position).getEventId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EventCellData cellData = eventsDataSet.eventCellData.get(position);

        ViewHolder holder;

        // Inflates a new row and its ViewHolder only when no recycled view is offered. Otherwise
        // it takes the holder from the view's tag, avoiding repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_event_list_item, parent, false);

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every optional view below is set to VISIBLE or GONE in both branches. A recycled row
        // still carries the previous event's visibility, text and listeners, so a missing branch
        // would show stale data.
        holder.name.setText(cellData.getEventTitle());

        String stageName = cellData.getStageName();
        if (stageName != null && !stageName.isEmpty()) {
            holder.stage.setText(stageName);
            holder.stage.setVisibility(View.VISIBLE);
        } else {
            holder.stage.setVisibility(View.GONE);
        }

        String day = Utils.getAbbrDayOfWeek(cellData.getStartTime());
        String date = Utils.getDateFormat(cellData.getStartTime());
        // The time part stays TBD when the active app enables TBD events, whatever the clock
        // setting. Otherwise it is formatted using the global 24-hour setting, and the 12-hour
        // form is lower-cased.
        String time = "TBD";

        if (PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
            if (!PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled()) {
                time = Utils.getHhMm(cellData.getStartTime());
            }
        } else {
            if (!PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled()) {
                time = Utils.getHhMmXMNoSpace(cellData.getStartTime()).toLowerCase();
            }
        }

        // Assembled as day, comma, date, middle dot, time.
        String startTime = day + ", " + date + " \u00b7 " + time;
        holder.startTime.setText(startTime);

        // Participants appear only if the data set has a map, the map has this event, and the
        // active app's show-associated-performers preference is on.
        if (eventsDataSet.participantsMap != null &&
                eventsDataSet.participantsMap.containsKey(cellData.getEventId()) &&
                PreferencesFactory.getActiveAppPreferences().getShowAssociatedPerformers()) {

            List<Artist> participants = eventsDataSet.participantsMap.get(cellData.getEventId());

            // A single participant is not listed; only two or more are.
            if (participants.size() > 1) {
                //Show a list of participants for the event
                holder.participantsLayout.setVisibility(View.VISIBLE);

                int listSize = participants.size();
                String participantStr = "";

                // Joins every name with a comma and space between them but none at the end: [A, B,
                // C] gives "A, B, C".
                for (int i = 0; i < listSize; i++) {
                    participantStr = TextHelper.newBuilder(participantStr).append(participants.get(i).getName()).toString();
                    if (i < listSize - 1) {
                        participantStr = TextHelper.concatStrings(participantStr, ", ");
                    }
                }
                holder.participants.setText(participantStr);
            } else {
                holder.participantsLayout.setVisibility(View.GONE);
            }
        } else {
            //No associated participants to show for the event
            holder.participantsLayout.setVisibility(View.GONE);
        }

        // Tickets need an event that has not started and a ticketing URL longer than one
        // character, so a null, empty or one-character value hides the button.
        if (!hasEventHappened(cellData.getStartTime()) && (cellData.getTicketingUrl() != null && cellData.getTicketingUrl().length() > 1)) {
            holder.getTickets.setVisibility(View.VISIBLE);
            holder.getTickets.setTag(cellData.getTicketingUrl());
            // The listener captures this bind's cellData and is replaced on every bind, so a
            // recycled button opens the current row's URL.
            holder.getTickets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String title = ContextHelper.getApplicationContext().getResources().getString(R.string.get_tickets_text);

                    Bundle valuesBundle = new Bundle();
                    valuesBundle.putString(v.getContext().getString(R.string.analytics_param_key_category), v.getContext().getString(R.string.analytics_param_value_event));
                    valuesBundle.putString(v.getContext().getString(R.string.analytics_param_key_name), cellData.getEventTitle());

                    String key = v.getContext().getString(R.string.analytics_event_buytickets);

                    AnalyticsManagerVersion4.trackEvent(v.getContext(), key, valuesBundle);

                    // WebActivity receives the localized title and the URL through the
                    // title_string and webview_url extras.
                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);

                    intent.putExtra("title_string", title);
                    intent.putExtra("webview_url", cellData.getTicketingUrl());

                    v.getContext().startActivity(intent);
                }
            });
        } else {
            holder.getTickets.setVisibility(View.GONE);
        }

        // Uses TextUtils.isEmpty, so any non-empty registration URL on a future event shows the
        // Attending button, unlike the length check used for tickets.
        if (!TextUtils.isEmpty(cellData.getRegistrationUrl()) && !hasEventHappened(cellData.getStartTime())) {
            holder.attendingButton.setVisibility(View.VISIBLE);
            holder.attendingButton.setTag(cellData.getRegistrationUrl());
            holder.attendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle valuesBundle = new Bundle();
                    valuesBundle.putString(v.getContext().getString(R.string.analytics_param_key_category), v.getContext().getString(R.string.analytics_param_value_event));
                    valuesBundle.putString(v.getContext().getString(R.string.analytics_param_key_name), cellData.getEventTitle());

                    String key = v.getContext().getString(R.string.analytics_event_attending);

                    AnalyticsManagerVersion4.trackEvent(v.getContext(), key, valuesBundle);

                    String title = ContextHelper.getApplicationContext().getResources().getString(R.string.tour_event_attending);

                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);

                    intent.putExtra("title_string", title);
                    intent.putExtra("webview_url", cellData.getRegistrationUrl());

                    v.getContext().startActivity(intent);
                }
            });
        } else {
            holder.attendingButton.setVisibility(View.GONE);
        }

        // The alert follows the same future-only rule and shows the ticket status text as given.
        if (!hasEventHappened(cellData.getStartTime()) && (cellData.getTicketStatus() != null && !cellData.getTicketStatus().isEmpty())) {
            holder.alertLayout.setVisibility(View.VISIBLE);
            holder.alert.setText(cellData.getTicketStatus());
        } else {
            holder.alertLayout.setVisibility(View.GONE);
        }

        // The artist id is queried at click time, on the UI thread, rather than during binding, so
        // scrolling runs no database query.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), cellData.getEventId());
                if (clickListener != null) {
                    clickListener.onEventItemClicked(cellData.getEventId(), artistId);
                }
            }
        });

        return convertView;
    }


    /**
     * Converts the current user time to festival time and compares it with the event start. The
     * comparison is strict, so an event starting exactly now still counts as upcoming.
     */
    public boolean hasEventHappened(long streamingTimeAsFestivalTime) {
        return TimeUtils.getCurrentUserTimeAsFestivalTime() > streamingTimeAsFestivalTime;
    }


    @Override
    public EventCellData getItem(int position) {
        return eventsDataSet.eventCellData.get(position);
    }

    /**
     * Caches a row's child views; one is created per inflated row and stored as its tag.
     */
    public static class ViewHolder {
        public TextView name;
        public TextView stage;
        public TextView startTime;
        public FestButton getTickets;
        public FestButton attendingButton;
        public TextView alert;
        public TextView participants;
        public LinearLayout participantsLayout;
        public LinearLayout alertLayout;

        public ViewHolder(final View view) {
            name = view.findViewById(R.id.event_list_item_name);
            stage = view.findViewById(R.id.event_list_item_stage);
            startTime = view.findViewById(R.id.event_list_item_start_time);
            getTickets = view.findViewById(R.id.event_list_item_get_tickets);
            attendingButton = view.findViewById(R.id.event_list_item_attending);
            alert = view.findViewById(R.id.event_list_item_alert);
            participants = view.findViewById(R.id.event_list_item_participants);
            participantsLayout = view.findViewById(R.id.participants_layout);
            alertLayout = view.findViewById(R.id.alert_layout);
        }
    }
}
