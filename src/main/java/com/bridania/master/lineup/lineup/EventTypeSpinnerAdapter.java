/*
 * Feeds the event type list to an action bar spinner whose drop-down rows have checkboxes, with
 * each box's state stored in the event preferences under the type's id. The constructor registers
 * an internal listener with the superclass that writes each change to the preferences and then
 * forwards it to the listener set through setOnItemCheckedListener.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.widget.CheckBox;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarCheckedSpinnerAdapter;
import com.bridania.master.model.FilterableType;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.Locale;

public class EventTypeSpinnerAdapter extends ActionBarCheckedSpinnerAdapter {

    public final EventTypeDataSetLoader.EventTypeDataSet dataSet;
    public final String filterLabel;
    public OnItemCheckedListener onItemCheckedListener;

    public EventTypeSpinnerAdapter(Context context, EventTypeDataSetLoader.EventTypeDataSet eventTypeDataSet) {

        this.dataSet = eventTypeDataSet;
        this.filterLabel = context.getString(R.string.filter);

        // super is used because the overridden setter below only stores the outside listener;
        // calling it here would leave the preference write unregistered.
        super.setOnItemCheckedListener(new ActionBarCheckedSpinnerAdapter.OnItemCheckedListener() {
            @Override
            public void onChecked(int position, boolean isChecked) {

                FilterableType type = getItem(position);
                PreferencesFactory.getEventPreferences().setFilterStatus(type.getId(), isChecked);

                if (onItemCheckedListener != null) {
                    onItemCheckedListener.onChecked(position, isChecked);
                }

            }
        });
    }

    @Override
    public int getCount() {
        return dataSet.getEventTypeList().size();
    }

    @Override
    public FilterableType getItem(int position) {
        return dataSet.getEventTypeList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public CharSequence getDropDownText1(int position) {
        FilterableType type = getItem(position);
        return type.getName();
    }

    @Override
    public CharSequence getDropDownText2(int position) {
        return null;
    }

    @Override
    public CharSequence getText(int position) {
        // Every position returns the same uppercased filter label instead of a type name.
        return filterLabel.toUpperCase(Locale.getDefault());
    }

    @Override
    public boolean isChecked(CheckBox checkbox, int position) {

        FilterableType type = getItem(position);

        // The checked state comes from the stored preference, not from the checkbox passed in.
        return PreferencesFactory.getEventPreferences().isFilterOn(type.getId());
    }

    @Override
    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.onItemCheckedListener = listener;
    }
}
