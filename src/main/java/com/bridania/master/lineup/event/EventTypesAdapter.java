package com.bridania.master.lineup.event;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.EventType;

import java.util.ArrayList;

/**
 * This is the adapter for the list of event types.
 */

public class EventTypesAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports zero rows and getItem returns null for every position.
     */
    public ArrayList<EventType> eventTypes;

    /**
     * Constructor
     * @param eventTypes - An ArrayList of the eventTypes.
     */
    public EventTypesAdapter(ArrayList<EventType> eventTypes) {
        this.eventTypes = eventTypes;
    }

    @Override
    public int getCount() {
        if (eventTypes == null) {
            return 0;
        } else {
            return eventTypes.size();
        }
    }

    @Override
    /**
     * Returns the id of the event type for the given position.
     */
    public long getItemId(int position) {
        // Row ids are event type ids; positions past the end give -1.
        EventType eventType = getItem(position);
        if (eventType == null) {
            return -1;
        } else {
            return eventType.getId();
        }

    }

    @Override
    /**
     * Gets the view for the given position.
     */
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is; a new one is inflated only when none is passed in.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            view = layoutInflater.inflate(R.layout.event_type_list_item, parent, false);
        }

        EventType eventType = getItem(position);

        TextView name = (TextView) view.findViewById(R.id.event_type_list_item_name);
        if (eventType != null) {
            name.setText(eventType.getName());
        } else {
            // Clearing matters because a recycled row may still show the previous row's name.
            name.setText("");
        }
        return view;
    }

    @Override
    /**
     * Gets the event type for the given position.
     */
    public EventType getItem(int position) {
        // Positions at or past the count give null, including every position when the list is
        // null.
        if (position >= getCount()) {
            return null;
        } else {
            return eventTypes.get(position);
        }
    }

}
