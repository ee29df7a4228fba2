/*
 * Shows the now-and-next events as a list grouped under start-time headers, with an optional menu
 * action that opens the same data in a grid. onViewCreated creates the adapter, loads it and wraps
 * it in a SeparatorAdapter with a NowPlayingTimeSeparatorFactory. onResume reloads the adapter so
 * the time window moves forward each time the screen returns. The fragment lifecycle runs
 * onViewCreated before onResume, so the adapter already exists when onResume reloads it.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.adapter.SeparatorAdapter.SeparatorFactory;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.discover.nowandnext.NowAndNextListAdapter.NowPlayingEvent;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

public class NowAndNextListFragment extends BaseListFragment {

    public NowAndNextListAdapter nowAndNextAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The grid menu item is added only when the active app preferences enable the grid view.
        if (PreferencesFactory.getActiveAppPreferences().isGridViewEnabled()) {
            inflater.inflate(R.menu.shared_gridview_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_gridview) {
            // Opens the grid screen in now-and-next mode and consumes the selection by returning
            // true.
            Intent intent = GridViewActivity.createIntent(getActivity(), GridViewActivity.MODE_NOW_NEXT);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; on first display this follows the load in onViewCreated, so the
        // data is loaded twice.
        nowAndNextAdapter.loadAllNowAndNextEvents();

        AnalyticsManagerVersion4.trackScreenView(getActivity(), getClass());
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        nowAndNextAdapter = new NowAndNextListAdapter();
        nowAndNextAdapter.loadAllNowAndNextEvents();

        List<SeparatorFactory<NowPlayingEvent>> separatorFactories = new ArrayList<>();
        separatorFactories.add(new NowPlayingTimeSeparatorFactory(getActivity()));

        // The separator adapter inserts time headers between the rows of the plain adapter, which
        // are already sorted by start time.
        SeparatorAdapter<NowPlayingEvent> adapterWithSeparators = new SeparatorAdapter<>(nowAndNextAdapter, separatorFactories);
        setListAdapter(adapterWithSeparators);
    }
}
