/*
 * Hosts a spinner that switches between the user's own schedule and friends' schedules, with both
 * fragment classes supplied by LaunchManager. getSpinnerItems builds the two items once, caches
 * them in mItems, and gives both the same Bundle, filled from this fragment's event-type filter
 * arguments.
 */
package com.bridania.master.lineup.schedule.v2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.social.base.SocialSpinnerFragment;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSharingFragment extends SocialSpinnerFragment {

    // =================================================================================================================
    // Members
    // =================================================================================================================
    public List<SpinnerItem> mItems;

    public static ScheduleSharingFragment newInstance() {
        return new ScheduleSharingFragment();
    }

    // =================================================================================================================
    // Overriden methods
    // =================================================================================================================
    @Override
    public List<SpinnerItem> getSpinnerItems() {
        // Builds the items lazily on the first call; later calls return the same list, so argument
        // changes made afterwards do not reach the items.
        if (mItems == null) {
            mItems = new ArrayList<SpinnerItem>();
            Bundle bundle = new Bundle ();
            // Copies the filter under the keys MyScheduleSharingFragment reads in onViewCreated.
            // If reading the arguments throws, for example when there are none, the exception is
            // swallowed and the items get an empty Bundle.
            try {
                long[] eventTypeIds = this.getArguments().getLongArray("event_type_filter_ids");
                String type = this.getArguments().getString("event_filter_type");
                bundle.putLongArray("event_type_filter_ids", eventTypeIds);
                bundle.putString("event_filter_type", type);
            } catch (Exception e) {

            }
            // Both items receive this same Bundle instance, not separate copies.
            mItems.add(
                    new SimpleSpinnerItem(
                            getString(R.string.schedule_share_spinner_me),
                            LaunchManager.getMyScheduleSharingFragmentClass(getActivity()),
                            bundle,
                            0));

            mItems.add(
                    new SimpleSpinnerItem(
                            getString(R.string.schedule_share_spinner_friends),
                            LaunchManager.getFriendsScheduleSharingFragmentClass(getActivity()),
                            bundle,
                            1));
        }
        return mItems;
    }

    @Override
    public void onSpinnerItemSelected(Fragment fragment, String itemLabel) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the activity's options menu each time this fragment resumes.
        getActivity().supportInvalidateOptionsMenu();
    }
}
