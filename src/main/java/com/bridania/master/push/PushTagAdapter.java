/*
 * Binds a list of push tags to rows that show each tag's name and a toggle for whether it is
 * registered. Tapping the row or the toggle flips the tag's registered flag in place in the shared
 * data set, redraws the toggle and then notifies the listener. Rows are reused through
 * convertView, so every bound value is set again on each call.
 */
package com.bridania.master.push;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.PushTag;
import com.bridania.master.view.FestToggle;

public class PushTagAdapter extends LifeCycleAdapter {
    /**
     * Shared with the caller: getView reads tagList and the prefix settings on every call, and
     * clicks change its tags in place.
     */
    public PushTagSelectionFragment.UrbanAirshipTagDataSet tagDataSet;
    public LayoutInflater inflater;

    public static final String TAG = PushTagAdapter.class.getSimpleName();
    public PushTagSelectionFragment.OnTagItemClick listener;

    public PushTagAdapter(PushTagSelectionFragment caller, PushTagSelectionFragment.UrbanAirshipTagDataSet output, PushTagSelectionFragment.OnTagItemClick clickListener) {
        this.tagDataSet = output;
        // The inflater comes from the caller's activity, so the fragment must be attached when the
        // adapter is built.
        this.inflater = LayoutInflater.from(caller.getActivity());
        this.listener= clickListener;
    }

    @Override public int getCount() {
        return tagDataSet.tagList.size();
    }

    @Override public PushTag getItem(final int position) {
        return tagDataSet.tagList.get(position);
    }

    @Override public long getItemId(final int position) {
        return getItem(position).getId();
    }

    @Override public int getViewTypeCount() {
        return 2;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as they are, so the text, toggle, listeners and tag below are
        // all overwritten and nothing carries over from a previous tag.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.push_tag_item, null);
        }

        final PushTag pushTag = getItem(position);

        //display the tag title and trim the category
        TextView titleView = (TextView)convertView.findViewById(R.id.push_tag_title_text);
        if(tagDataSet.usePrefix) {
            // String.replace removes every occurrence of the prefix, not just a leading one: with
            // prefix News: the name News: Music shows as Music.
            titleView.setText(pushTag.getDisplayName().replace(tagDataSet.prefix, ""));
        } else {
            titleView.setText( pushTag.getDisplayName() );
        }

        //the button to change the subscription state
        View statusBtnView = convertView.findViewById(R.id.push_tag_status_btn);

        //the toggle shows whether the tag is registered
        setButtonBackground(statusBtnView, pushTag.isRegistered());

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the flag at click time rather than at bind time, so repeated taps keep
                // toggling.
                boolean status_value = pushTag.isRegistered();
                //opposite the current value
                pushTag.setRegistered(!status_value);
                // When the toggle itself was clicked, findViewById returns that view because its
                // id matches. For a row click it finds the toggle inside the row.
                View statusBtnView = view.findViewById(R.id.push_tag_status_btn);
                //update the status button
                setButtonBackground(statusBtnView, !status_value);
                // The listener is told only after the model and the toggle are updated.
                listener.onClick();
            }
        };

        statusBtnView.setOnClickListener(clickListener);
        //sets the click listener a second time for when the row is clicked, not the button
        convertView.setOnClickListener(clickListener);

        // Tags the row with the full display name, before any prefix is removed.
        convertView.setTag(pushTag.getDisplayName());

        return convertView;
    }

    /**
     * Views that are not a FestToggle are left unchanged.
     */
    public void setButtonBackground(View statusBtnView, boolean registered) {
        if(statusBtnView instanceof FestToggle) {
            ((FestToggle)statusBtnView).setChecked(registered);
        }
    }
}
