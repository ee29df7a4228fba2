/*
 * Shows a searchable list of stages, optionally narrowed by event-type filter ids and by the
 * user's selected categories, with an optional rotating sponsor banner as the list header.
 * onViewCreated builds the filter manager and disposables that later calls rely on. onResume asks
 * ModelCore for the data set, load runs the matching stage query, and onReady fills the adapter
 * and wires the search box. The sponsor timer is started and stopped from onReady, onPause and
 * setUserVisibleHint, using the userVisible flag they share.
 */
package com.bridania.master.lineup.whenwhere;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.widget.SearchView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.lineup.stage.StageAdapter;
import com.bridania.master.lineup.stage.StageDataSet;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.jakewharton.rxbinding3.appcompat.RxSearchView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WhereFragment extends BaseWhenWhereFragment{

    public static final String TAG = WhereFragment.class.getSimpleName();

    /**
     * Built in onViewCreated and read without null checks by populateAdapter, getDataSetName and
     * load, so those must not run before the view exists.
     */
    public EventTypeFilteringManager mEventTypeFilteringManager;
    public CompositeDisposable disposables;
    /**
     * Inflated only when sponsors exist at view creation; stays null otherwise, which blocks
     * addHeader and every timer start.
     */
    public View sponsorBannerView;
    public RotatingSponsorView sponsorView;
    /**
     * Kept so onReady can start the sponsor timer when data arrives after the page has already
     * become visible.
     */
    public boolean userVisible = false;

    /**
     * Adds the sponsor banner as a non-selectable header at most once, since it requires no
     * existing header views, a banner, cached sponsors and the sponsors preference enabled.
     */
    public void addHeader() {
        ListAdapter listAdapter = null;

        if (getView() != null && sponsorBannerView != null && getListView().getHeaderViewsCount() <= 0 && SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
            // The current adapter is detached before the header is added and reattached
            // afterwards, so the list wraps it again with the header in place.
            if (getListAdapter() != null) {
                listAdapter = getListAdapter();
                setListAdapter(null);
            }
            getListView().addHeaderView(sponsorBannerView, null, false);
            if (listAdapter != null) {
                setListAdapter(listAdapter);
            }
        }
    }

    /**
     * A null data set is passed on as a null StageDataSet. The filtering manager is handed to the
     * adapter only while a filter is active.
     */
    public final void populateAdapter(DataSet dataSet) {
        StageDataSet stageDataSet = null;
        if (dataSet != null) {
            stageDataSet = (StageDataSet) dataSet;
        }
        if (mEventTypeFilteringManager.isFiltering()) {
            setListAdapter(new StageAdapter(getActivity(), stageDataSet, mEventTypeFilteringManager));
        } else {
            setListAdapter(new StageAdapter(getActivity(), stageDataSet));
        }
    }

    @Override
    public String getDataSetName() {
        // The name depends on the filter, for example "Where " followed by the id list, so each
        // filter has its own name while unfiltered lists use plain "Where".
        return mEventTypeFilteringManager.isFiltering() ? new StringBuilder("Where ").append(mEventTypeFilteringManager.getIdListString())
                .toString() : "Where";
    }

    @Override
    public DataSet load() {

        StageDataSet stageDataSet = new StageDataSet();

        List<Long> stageIds;
        final Database appDb = DatabaseFactory.getAppDatabase();

        // Chooses one of four queries: filter plus track schedule gives categorized stages limited
        // by event type, filter alone gives stages by event type, track schedule alone gives
        // categorized stages, and otherwise all stages are loaded. isIncluding picks stages with
        // or without the given event types.
        if (mEventTypeFilteringManager.isFiltering() && PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {

            // Selected categories come from the user database but are matched against stages in
            // the app database, passed as a single id string.
            String selectedCategoryIds = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));

            if (mEventTypeFilteringManager.isIncluding()) {
                stageIds = ModelQueries.getCategorizedStageIdsWithEventTypeIds(appDb,
                        mEventTypeFilteringManager.getIdListString(), selectedCategoryIds);
            } else {
                stageIds = ModelQueries.getCategorizedStageIdsNotWithEventTypeIds(appDb,
                        mEventTypeFilteringManager.getIdListString(), selectedCategoryIds);
            }
        } else if(mEventTypeFilteringManager.isFiltering()) {
            if (mEventTypeFilteringManager.isIncluding()) {
                stageIds = ModelQueries.getStageIdsWithEventTypeIds(appDb, mEventTypeFilteringManager.getIdListString());
            } else {
                stageIds = ModelQueries.getStageIdsNotWithEventTypeIds(appDb, mEventTypeFilteringManager.getIdListString());
            }
        } else if(PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            stageIds = ModelQueries.getCategorizedStageIds(appDb,
                    Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()))
            );
        } else {
            stageIds = ModelQueries.getAllStages(appDb);
        }

        // Turns the id list into Stage objects in one step; the result replaces the empty list of
        // the new data set.
        stageDataSet.stageList = Stage.getStagesFromStageIds(stageIds);

        return stageDataSet;
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(sponsorView != null && SponsorsCache.hasSponsors()) {
            sponsorView.stopTimer();
        }
    }

    @Override
    public void onReady(DataSet dataSet) {
        // IllegalStateException from view or fragment state is caught and logged, so a late result
        // does not crash the screen.
        try {

            // A result can arrive after the fragment has detached; nothing is touched in that
            // case.
            if (getActivity() == null) {
                return;
            }

            mProgressBar.setVisibility(View.GONE);
            // Recorded so onViewCreated does not show the spinner again when the view is
            // recreated.
            mHasShownProgressSpinner = true;

            populateAdapter(dataSet);

            List<Stage> stageList = ((StageDataSet) dataSet).stageList;

            final SearchView searchView = getSearchView();

            // An empty result shows the empty layout and leaves the search box hidden and the
            // sponsor timer stopped.
            if (stageList.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                searchView.setVisibility(View.VISIBLE);

                // Typing is debounced by 300 ms and each query filters the full stageList captured
                // here, not the previous filtered result, so deleting text brings stages back. An
                // empty query matches every stage with a non-null name.
                Disposable disposable =  RxSearchView.queryTextChanges(searchView)
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .map(CharSequence::toString)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(query -> {
                            // Show only the stages whose names contain the search text
                            StageDataSet filteredSet = new StageDataSet();
                            filteredSet.stageList = new ArrayList<>();
                            for (Stage stage : stageList) {
                                // The match is case-insensitive and can be anywhere in the name:
                                // the query "main" matches "Main Stage". Stages without a name
                                // never appear in a search result.
                                if (stage.getName() != null && stage.getName().toLowerCase().contains(query.toLowerCase())) {
                                    filteredSet.stageList.add(stage);
                                }
                            }
                            populateAdapter(filteredSet);
                        });

                // Held so onDestroy can dispose the search subscription with the rest.
                disposables.add(disposable);

                // Starts the banner only when the page is visible; setUserVisibleHint handles the
                // case where it becomes visible later.
                if(userVisible && sponsorView != null && sponsorBannerView != null) {
                    sponsorView.startTimer();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests data every time the screen resumes, so the list is reloaded after returning to
        // it.
        ModelCore.getCore().requestDataSet(TAG, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Both values come from the fragment arguments, which must be present.
        final long[] filterIds = getArguments().getLongArray("event_type_filter_ids");
        final String filterType = getArguments().getString("event_filter_type");

        disposables = new CompositeDisposable();
        mEventTypeFilteringManager = new EventTypeFilteringManager(filterIds, filterType);
        setEventTypeFilterManager(mEventTypeFilteringManager);

        super.onViewCreated(view, savedInstanceState);

        // Skips the spinner when data has already been shown once.
        if (!mHasShownProgressSpinner) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // The banner is built only if sponsors are cached at this moment; later sponsor changes do
        // not create it.
        if(SponsorsCache.hasSponsors()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            sponsorBannerView = inflater.inflate(R.layout.rotating_sponsor_banner, null);
            sponsorView = sponsorBannerView.findViewById(R.id.sponsor_view);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before the timer logic so onReady sees the latest visibility.
        this.userVisible = isVisibleToUser;

        // Starting needs both views, while stopping needs only sponsorView, so a partly built
        // banner can still be stopped.
        if (isVisibleToUser && this.sponsorBannerView != null && this.sponsorView != null) {
            this.sponsorView.startTimer();
        } else if (!isVisibleToUser && this.sponsorView != null) {
            this.sponsorView.stopTimer();
        }
    }
}
