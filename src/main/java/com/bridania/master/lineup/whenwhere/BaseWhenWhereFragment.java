/*
 * Abstract base for the schedule list screens: it inflates the list layout, binds the empty view,
 * progress bar and search view, and can prepare a rotating sponsor header when sponsors are
 * cached. The options menu is rebuilt from scratch and shows a grid-view entry only when the grid
 * preference is on. Picking that entry opens GridViewActivity with the ids and filter type from
 * the shared EventTypeFilteringManager, so a subclass must call setEventTypeFilterManager before
 * the menu can be used. As a DataSet loader, reload reuses a given set and calls load() only when
 * none is passed.
 */
package com.bridania.master.lineup.whenwhere;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;

public abstract class BaseWhenWhereFragment extends BaseListFragment implements DataSet.DataSetLoader {
    public static final String TAG = BaseWhenWhereFragment.class.getSimpleName();

    public SearchView searchView;
    public EventTypeFilteringManager eventTypeFilterManager;
    public RotatingSponsorView mRotatingSponsorView;
    public View mSponsorHeader;
    public LinearLayout mEmptyLayout;
    public ProgressBar mProgressBar;
    /**
     * Set by subclasses once data has been shown, so a recreated view can skip showing the spinner
     * again.
     */
    public boolean mHasShownProgressSpinner = false;

    public EventTypeFilteringManager getEventTypeFilterManager() {
        return eventTypeFilterManager;
    }

    public SearchView getSearchView() {
        return searchView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework never calls onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes any items already in the menu, so this screen shows only its own
        // entries; with the grid preference off, the menu ends up empty.
        menu.clear();

        if (PreferencesFactory.getActiveAppPreferences().isGridViewEnabled()) {
            inflater.inflate(R.menu.when_where_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_activity, container, false);
    }


    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_when_where_gridview) {
            // Precondition: the filter manager must be set, because both the id array and the
            // filter type are read from it to open the grid with the same filtering as this list.
            startActivity(GridViewActivity.createIntent(getActivity(), GridViewActivity.MODE_WHEN_WHERE, getEventTypeFilterManager().getEventTypeIds(), getEventTypeFilterManager().getEventFilterType()));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.lineup_bar);
        searchView = (SearchView) view.findViewById(R.id.search_view);
        // Lets the list take part in nested scrolling with a parent that coordinates scrolling.
        getListView().setNestedScrollingEnabled(true);
        // A click anywhere on the search view expands it, not just a click on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        // The banner is inflated without a parent and only kept in fields here; nothing in this
        // method adds it to the list.
        if (SponsorsCache.hasSponsors()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            mSponsorHeader = inflater.inflate(R.layout.rotating_sponsor_banner, null);
            mRotatingSponsorView = (RotatingSponsorView) mSponsorHeader.findViewById(R.id.sponsor_view);
        }
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        // Example: reload(null) runs a fresh load(), while reload(existing) returns the same
        // object without querying.
        return dataSet == null ? load() : dataSet;
    }

    @Override
    public void process(DataSet set, Object extras) {

    }

    /**
     * Key that identifies this screen's data set; subclasses vary it per filter.
     */
    public abstract String getDataSetName();

    public void setEventTypeFilterManager(EventTypeFilteringManager eventTypeFilterManager) {
        this.eventTypeFilterManager = eventTypeFilterManager;
    }
}
