/*
 * RecyclerView version of the tour-event list: it inflates the same row layout and fills it from
 * an EventsDataSet with title, stage, start time, participants, ticket and registration buttons,
 * and a ticket-status alert. Participant names are capped at three, followed by a count of the
 * rest. The ticket button also requires a paid event, and the registration button opens its URL
 * without logging analytics. Participants are shown without checking the associated-performers
 * preference. A click on the row's item layout looks up the event's artist id and passes both ids
 * to OnEventClickListener.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

public class TourEventsRecyclerAdapter extends RecyclerView.Adapter<TourEventsRecyclerAdapter.EventViewHolder> {

    /**
     * Holds a row's child views, looked up once when the holder is created and reused by every
     * later bind.
     */
    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public TextView name;
        public TextView stage;
        public TextView startTime;
        public TextView ticketStatus;
        public FestButton getTickets;
        public FestButton attendingButton;
        public TextView alert;
        public TextView participants;
        public LinearLayout stageLayout;
        public LinearLayout participantsLayout;
        public LinearLayout alertLayout;

        public EventViewHolder(final View itemView) {
            super(itemView);

            itemLayout              = itemView.findViewById(R.id.item_layout);
            name                    = itemView.findViewById(R.id.event_list_item_name);
            stage                   = itemView.findViewById(R.id.event_list_item_stage);
            startTime               = itemView.findViewById(R.id.event_list_item_start_time);
            ticketStatus            = itemView.findViewById(R.id.event_list_item_ticket_status);
            attendingButton         = itemView.findViewById(R.id.event_list_item_attending);
            getTickets              = itemView.findViewById(R.id.event_list_item_get_tickets);
            alert                   = itemView.findViewById(R.id.event_list_item_alert);
            participants            = itemView.findViewById(R.id.event_list_item_participants);
            stageLayout             = itemView.findViewById(R.id.stage_layout);
            participantsLayout      = itemView.findViewById(R.id.participants_layout);
            alertLayout             = itemView.findViewById(R.id.alert_layout);
        }
    }

    /**
     * Used to read the R.string.more text appended to shortened participant lists.
     */
    public Context context;
    public EventsDataSet dataSet;
    /**
     * May be null; row clicks then do nothing.
     */
    public OnEventClickListener clickListener;

    public interface OnEventClickListener {
        void onEventItemClicked(long eventId, long artistId);
    }

    public TourEventsRecyclerAdapter(Context context, EventsDataSet dataSet, OnEventClickListener clickListener) {
        this.context            = context;
        this.dataSet            = dataSet;
        this.clickListener      = clickListener;
    }

    @Override
    public int getItemCount() {
        // Counts only eventCellData; participantsMap adds no rows.
        return dataSet.eventCellData.size();
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_event_list_item, parent, false);
        return new EventViewHolder(v);
    }

    /**
     * Strict comparison: an event whose start equals the current festival time is still treated as
     * upcoming.
     */
    public boolean hasEventHappened(long streamingTimeAsFestivalTime) {
        return TimeUtils.getCurrentUserTimeAsFestivalTime() > streamingTimeAsFestivalTime;
    }

    @Override
    public void onBindViewHolder(final EventViewHolder holder, int position) {
        // Every optional view below is set in both branches, since a recycled holder keeps the
        // previous row's visibility, text and listeners.
        final EventCellData cellData = dataSet.eventCellData.get(position);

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
        // Stays TBD when the active app enables TBD events; otherwise the start time is formatted
        // using the global 24-hour setting, and the 12-hour form is lower-cased.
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

        // Unlike the list adapter, no preference controls this block; only the presence of the map
        // and the event key matters.
        if (dataSet.participantsMap != null && dataSet.participantsMap.containsKey(cellData.getEventId())) {
            //There is participants data for the event
            List<Artist> participants = dataSet.participantsMap.get(cellData.getEventId());

            // A single participant is not listed.
            if (participants.size() > 1) {
                //This means there should be more than one participant for this event
                holder.participantsLayout.setVisibility(View.VISIBLE);

                // Shows at most three names and counts the rest. With five participants, size is 3
                // and difference is 2, so the text is the first three names joined by commas, then
                // " + 2 " and the R.string.more text. With exactly three, difference is 0 and no
                // suffix is added.
                int size = participants.size() > 3 ? 3 : participants.size();
                int difference = participants.size() - size;
                String participantStr = "";

                // A separator follows every shown name except the last.
                for (int i = 0; i < size; i++) {
                    participantStr = TextHelper.newBuilder(participantStr).append(participants.get(i).getName()).toString();
                    if (i < size - 1) {
                        participantStr = TextHelper.concatStrings(participantStr, ", ");
                    }
                }
                if (difference > 0) {
                    participantStr = participantStr + " + " + difference + " " + context.getString(R.string.more);
                }
                holder.participants.setText(participantStr);
            } else {
                holder.participantsLayout.setVisibility(View.GONE);
            }
        } else {
            //There is no list of associated participants for the event
            holder.participantsLayout.setVisibility(View.GONE);
        }

        // Tickets need a future start, the paid-event flag and a ticketing URL longer than one
        // character; any failing condition hides the button.
        if (!hasEventHappened(cellData.getStartTime()) && cellData.isPaidEvent()
                && (cellData.getTicketingUrl() != null && cellData.getTicketingUrl().length() > 1)) {
            holder.getTickets.setVisibility(View.VISIBLE);
            holder.getTickets.setTag(cellData.getTicketingUrl());
            // Replaced on every bind so the recycled button uses the current cellData for its
            // analytics name and URL.
            holder.getTickets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String title   = ContextHelper.getApplicationContext().getResources().getString(R.string.get_tickets_text);

                    Bundle valuesBundle = new Bundle();
                    valuesBundle.putString(v.getContext().getString(R.string.analytics_param_key_category), v.getContext().getString(R.string.analytics_param_value_event));
                    valuesBundle.putString(v.getContext().getString(R.string.analytics_param_key_name), cellData.getEventTitle());

                    String key = v.getContext().getString(R.string.analytics_event_buytickets);

                    AnalyticsManagerVersion4.trackEvent(v.getContext(), key, valuesBundle);

                    Intent intent  = new Intent(v.getContext().getApplicationContext(), WebActivity.class);

                    intent.putExtra("title_string", title);
                    intent.putExtra("webview_url", cellData.getTicketingUrl());

                    v.getContext().startActivity(intent);
                }
            });
        } else {
            holder.getTickets.setVisibility(View.GONE);
        }

        // Any non-empty registration URL on an event that has not started shows the Attending
        // button.
        if (!TextUtils.isEmpty(cellData.getRegistrationUrl()) && !hasEventHappened(cellData.getStartTime())) {
            holder.attendingButton.setVisibility(View.VISIBLE);
            holder.attendingButton.setTag(cellData.getRegistrationUrl());
            // Opens the registration URL in WebActivity directly; no analytics event is sent from
            // this button.
            holder.attendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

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

        // Shows the ticket status text only for future events with a non-empty status; otherwise
        // the alert is hidden.
        if (!hasEventHappened(cellData.getStartTime()) && (cellData.getTicketStatus() != null && !cellData.getTicketStatus().isEmpty())) {
            holder.alertLayout.setVisibility(View.VISIBLE);
            holder.alert.setText(cellData.getTicketStatus());
        } else {
            holder.alertLayout.setVisibility(View.GONE);
        }

        // Bound to itemLayout rather than the whole item view. The artist id is queried from the
        // database when the row is tapped, on the UI thread, and both ids go to the listener if
        // one is set.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long artistId = ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), cellData.getEventId());
                if (clickListener != null) {
                    clickListener.onEventItemClicked(cellData.getEventId(), artistId);
                }
            }
        });
    }
}
