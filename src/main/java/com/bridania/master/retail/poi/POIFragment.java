/*
 * Shows a searchable list of points of interest, either for one category or for an explicit list
 * of ids passed in the arguments, with an optional sub-type filter bar and a rotating sponsor
 * header. load() builds a MapPinDataSet, and onReady receives it and wires up the filter bar,
 * search box and adapter. allPois holds the list as narrowed by the sub-type filter, and search
 * filters that list further. selectedSubTypeId, where -1 means no filter, decides whether the
 * sponsor header is shown and its timer runs. onReady uses views that onViewCreated looks up, so
 * the view must exist by then.
 */
package com.bridania.master.retail.poi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.FilterableType;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.SubTypes;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.MapPinNameSeparatorFactory;
import com.bridania.master.retail.POIFavoritesFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.CategoryFilterView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class POIFragment extends BaseListFragment implements DataSet.DataSetLoader {

    public static String TAG = POIFragment.class.getSimpleName();
    public final static String HIDE_FILTER_BAR = "HIDE_FILTER_BAR";
    public final static String PIN_CATEGORY_ID_TAG = "PIN_CATEGORY_ID";

    /**
     * Result of load(): data is the ordered POI list, subTypes holds the distinct sub-types found
     * across those POIs, and startSortTypeId decides both the ordering and whether name separators
     * are added in onReady.
     */
    public class MapPinDataSet implements DataSet {
        public List<POI> data = new ArrayList<POI>();
        public List<FilterableType> subTypes = new ArrayList<FilterableType>();
        public int startSortTypeId;
    }

    public MapPinDataSet dataSet;

    public POIAdapter adapter;
    public boolean dataLoaded = false;
    public long[] poiListIds;
    public int categoryId;
    public View sponsorBanner;
    public ProgressBar progressBar;
    public LinearLayout emptyLayout;
    public Toolbar searchToolbar;
    public SearchView searchView;
    /**
     * -1 means no sub-type filter; any other value is compared against POI sub-type ids in
     * filterBySubType.
     */
    public long selectedSubTypeId = -1;
    public CategoryFilterView categoryFilter;
    public RotatingSponsorView sponsorView;
    /**
     * List that text search filters over; filterBySubType replaces it and onReady refills it from
     * each new data set.
     */
    public List<POI> allPois = new ArrayList<>();

    public boolean hideFilterBar = false;
    public boolean visibleToUser = false;

    /**
     * The header is added only when the view exists, a banner was inflated, no header is present
     * yet, sponsors are cached and the preference enables them. The adapter is detached and
     * restored around addHeaderView so the header is added while the list has no adapter, which
     * older ListView versions require.
     */
    public final void addHeader(){
        if ((getView() != null) && (sponsorBanner != null) && (getListView().getHeaderViewsCount() <= 0)  && SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isPOISponsorsEnabled()) {
            ListAdapter adapter = null;
            if (getListAdapter() != null) {
                adapter = getListAdapter();
                setListAdapter(null);
            }

            getListView().addHeaderView(sponsorBanner, null, false);

            if (adapter != null) {
                setListAdapter(adapter);
            }
        }
    }

    public final void startSponsorTimer(){
        if ((sponsorView != null) && (sponsorBanner != null)){
            sponsorView.startTimer();
        }
    }


    /**
     * With no filter this defers to addHeader and its checks; with any filter it stops the sponsor
     * timer and takes the banner out of the list.
     */
    public final void updateHeader(long subTypeId) {
        if (subTypeId == -1) {
            addHeader();
        } else {
            if (sponsorView != null) {
                sponsorView.stopTimer();
            }
            getListView().removeHeaderView(sponsorBanner);
        }
    }

    /**
     * For a pin that lists the matching id in more than one sub-type entry, the pin is added once
     * per entry.
     */
    public final void filterBySubType(long subTypeId) {

        ArrayList<POI> relatedMapPins = new ArrayList<>();

        if (subTypeId != -1) {

            for (POI pin : dataSet.data) {
                for (SubTypes mapPinSubType : pin.getSubTypeList()) {
                    if (mapPinSubType.getId() == subTypeId) {
                        relatedMapPins.add(pin);
                    }
                }
            }
            allPois = relatedMapPins;

        } else {
            allPois = dataSet.data;
        }

        // Relies on adapter already existing; onReady creates it before any call that reaches
        // here.
        adapter.setData(allPois);
        adapter.notifyDataSetChanged();
    }

    public List<Long> getAZPoisFromCategory(int categoryId){
        return ModelQueries.getAllPOIIdsByCategory(DatabaseFactory.getAppDatabase(), categoryId);
    }

    public MapPinDataSet getDataSet() {
        return dataSet;
    }

    /**
     * Ids whose model request throws are logged and skipped, so the result keeps the input order
     * but can be shorter than ids.
     */
    public List<POI> getPoisFromIds(List<Long> ids){
        List<POI> pois = new ArrayList<>();
        for(long poiId : ids){
            try {
                final POI poiModel = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, poiId, false);
                pois.add(poiModel);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return pois;
    }

    public long getSelectedSubTypeId() {
        return selectedSubTypeId;
    }

    @Override
    public DataSet load() {
        // Reads categoryId once, so the whole load works on a single value.
        final int categoryId = this.categoryId;
        final MapPinDataSet dataSet = new MapPinDataSet();

        // The category's pin type supplies both the start sort type and the type id used for the
        // stored-order query.
        MapPinTypes mapPinTypes = ModelQueries.getPoiStartSortOrderFromCategoryId(DatabaseFactory.getAppDatabase(), categoryId);

        long mapPinTypeId = mapPinTypes.getId();

        dataSet.startSortTypeId = mapPinTypes.getStartSortTypeId();

        // -784 is the default that onCreate gives categoryId when the argument is missing, so that
        // case reads the ids from poiListIds instead of from a category.
        if(categoryId != -784) {
            // MapPins
            if (dataSet.startSortTypeId == 8) { // 8 = use the stored pin order
                List<Long> mapPinIds = ModelQueries.getAllSortedMapPinIds(DatabaseFactory.getAppDatabase(), mapPinTypeId);
                dataSet.data = getPoisFromIds(mapPinIds);
            } else { // AZ sort
                dataSet.data = sortPoisAZ(getPoisFromIds(getAZPoisFromCategory(categoryId)));
            }
        }else { //poi list feature

            List<Long> poiIds = new ArrayList<>();
            // Relies on onViewCreated having read poiListIds from the arguments for this case.
            for(long poiId : poiListIds){
                poiIds.add(poiId);
            }

            dataSet.data = sortPoisAZ(getPoisFromIds(poiIds)); // all POIs are sorted A to Z

        }

        // The HashSet merges sub-types shared by several pins using FilterableType equality, so
        // the order of subTypes is not defined by the pin order.
        Set<FilterableType> allSubTypes = new HashSet<>();

        for (POI pin : dataSet.data){

            List<SubTypes> subTypes = pin.getSubTypeList();
            allSubTypes.addAll(subTypes);

        }

        dataSet.subTypes.addAll(allSubTypes);

        return dataSet;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * CATEGORY_RESULT arrives from the filter dialog opened in onReady with this fragment as
     * target. Any other RESULT_OK only restarts the timer, which does nothing when no banner
     * exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The header must be fixed before filtering, and the timer restarts only when there is no
        // filter.
        if (resultCode == FilterDialogFragment.CATEGORY_RESULT) {
            categoryFilter.onActivityResult(data);
            selectedSubTypeId = categoryFilter.getSelectedCategoryId();

            updateHeader(selectedSubTypeId);

            filterBySubType(selectedSubTypeId);

            if(selectedSubTypeId == -1) {
                startSponsorTimer();
            }
        } else if (resultCode == Activity.RESULT_OK) {
            startSponsorTimer();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -784 when the category id is absent, which selects the explicit id list
        // path in load and onViewCreated.
        categoryId = BundleChecker.getExtra(PIN_CATEGORY_ID_TAG, -784, getArguments());
        // Assumes arguments were set; a fragment created without them fails here.
        hideFilterBar = getArguments().getBoolean(HIDE_FILTER_BAR, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.poi_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        if (id == -1){ // This is a Sponsor Banner View that should not be clickable
            return;
        }

        // The row id is passed as "poi_id" to whatever detail screen LaunchManager picks for this
        // context.
        Intent goDetail = new Intent(getActivity(), LaunchManager.getPOIDetailClass(v.getContext()));
        goDetail.putExtra("poi_id", id);
        startActivity(goDetail);

    }

    /**
     * Empty marker event posted whenever the adapter reports a favorites change.
     */
    public static class FavoriteEvent{

    }

    /**
     * Runs on the main thread, and only between onStart and onStop while registered, reloading so
     * favorite changes show in this list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(POIFavoritesFragment.UpdateFavoriteEvent event){
        //Reload the data for this fragment
        ModelCore.getCore().requestDataSet(TAG + categoryId, POIFragment.this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses rotation while the fragment is not in the foreground.
        if ((sponsorView != null) && SponsorsCache.hasSponsors()){
            sponsorView.stopTimer();
        }
    }

    @Override
    public void onReady(DataSet set) {
        // The data can arrive after the fragment is detached or its view destroyed, and every step
        // below touches views.
        if(getActivity() == null || getView() == null)
            return;

        dataSet = (MapPinDataSet) set;

        // Copies the POIs into the existing list so later changes to allPois do not change
        // dataSet.data.
        allPois.clear();
        allPois.addAll(dataSet.data);

        final ArrayList categoryFilters;

        // Hide filtering if no subtypes
        if (dataSet.subTypes.size() > 0 && (!hideFilterBar)) {
            categoryFilter.setVisibility(View.VISIBLE);

            // The filter list is built once per load and captured by the click listener below, so
            // the dialog always shows the sub-types of the latest data.
            categoryFilters = categoryFilter.createCategoryFilterList(dataSet.subTypes);

            categoryFilter.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    Bundle args = new Bundle();
                    args.putParcelableArrayList("CATEGORY_FILTERS", categoryFilters);
                    args.putLong("SELECTED_SUBTYPE_ID", selectedSubTypeId);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    Fragment filterDialog = new FilterDialogFragment();
                    filterDialog.setArguments(args);
                    // Request code 123 sends the dialog's result back through onActivityResult;
                    // the dialog is added as a fragment over the activity content.
                    filterDialog.setTargetFragment(POIFragment.this, 123);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.add(android.R.id.content, filterDialog);
                    transaction.commit();

                    // The sponsor timer stays stopped while the dialog is open; onActivityResult
                    // restarts it.
                    if(sponsorView != null){sponsorView.stopTimer(); };
                }
            });


        }else{
            categoryFilter.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);
        dataLoaded = true;
        // With no POIs the search bar is hidden and the app bar scrolling behaviour is removed
        // from the list.
        if (dataSet.data.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            searchToolbar.setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams scrollvParams = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
            scrollvParams.setBehavior(null);
        } else {
            emptyLayout.setVisibility(View.GONE);
            searchToolbar.setVisibility(View.VISIBLE);
            CoordinatorLayout.LayoutParams scrollvParams = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
            // ScrollingViewBehavior makes the list lay out below and scroll with the AppBarLayout.
            scrollvParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());

            // The header follows the current filter, and the timer starts now only if the fragment
            // is already visible; otherwise setUserVisibleHint starts it later.
            updateHeader(selectedSubTypeId);

            if(visibleToUser){
                startSponsorTimer();
            }
        }

        final List<SeparatorAdapter.SeparatorFactory<POI>> separatorFactories = new ArrayList<SeparatorAdapter.SeparatorFactory<POI>>();
        // Name separators apply only to A to Z lists; a list in stored order (type 8) gets none.
        if (dataSet.startSortTypeId != 8)
            separatorFactories.add(new MapPinNameSeparatorFactory(getActivity()));

        // The adapter is created on the first load and reused afterwards, wrapped in a
        // SeparatorAdapter that inserts the separators.
        if (adapter == null) {

            adapter = new POIAdapter(getActivity(), dataSet.data, POIAdapter.POIListType.poi_list, new POIAdapter.AddToFavoritesListener() {
                @Override
                public void onFavoritesChanged() {
                    EventBus.getDefault().post(new FavoriteEvent());
                }
            });
            setListAdapter(new SeparatorAdapter<>(adapter, separatorFactories));
        } else {
            adapter.setData(dataSet.data);
            adapter.notifyDataSetChanged();
        }

        // Re-applies a filter that was active before the reload; with no filter, allPois already
        // holds every POI.
        if (selectedSubTypeId != -1) {
            filterBySubType(selectedSubTypeId);
        }

        searchView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The banner is hidden while a query is typed and restored when the text is
                // cleared, but only if no sub-type filter is active.
                if ((sponsorBanner != null) && (getListView().getHeaderViewsCount() > 0) && !(newText.isEmpty())){

                    getListView().removeHeaderView(sponsorBanner);

                }

                if ((sponsorBanner != null) && newText.isEmpty()) {
                    if (selectedSubTypeId == -1){
                        addHeader();
                    }
                }

                // Case-insensitive substring match over allPois, so search works within the
                // current sub-type filter; POIs with no name never match and empty text matches
                // every named POI. For example "bar" matches "Sandbar Cafe".
                List<POI> filteredPOIs = new ArrayList<>();

                for (POI poi : allPois) {
                    if (poi.getName() != null && poi.getName().toLowerCase().contains(newText.toLowerCase())) {
                        filteredPOIs.add(poi);
                    }
                }

                adapter.setData(filteredPOIs);
                // A new SeparatorAdapter is set on each change so the separators are worked out
                // again for the filtered list.
                setListAdapter(new SeparatorAdapter<>(adapter, separatorFactories));
                // The empty layout stays hidden even when no POI matches the query.
                emptyLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks ModelCore for the data set under TAG, which arrives through onReady, then records
        // the screen view with the category name.
        ModelCore.getCore().requestDataSet(TAG, this);

        String category = ModelQueries.getPOICategoryNameFromCategoryId(DatabaseFactory.getAppDatabase(), categoryId);
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_pois),
                category);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop so events reach this fragment only
        // while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The explicit id list is read only in the default category case, which load relies on.
        if(categoryId == -784)
            poiListIds = BundleChecker.getExtra("poi_list_id", null, getArguments());

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        searchToolbar = (Toolbar) view.findViewById(R.id.search_toolbar);
        searchView = (SearchView) view.findViewById(R.id.search_view);
        progressBar = (ProgressBar) view.findViewById(R.id.lineup_bar);

        categoryFilter = (CategoryFilterView) view.findViewById(R.id.filter_layout);
        // Hidden until onReady knows whether there are any sub-types to filter by.
        categoryFilter.setVisibility(View.GONE);


        // The spinner shows only while no data has been delivered yet; dataLoaded stays true
        // afterwards, so a recreated view skips it.
        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        getListView().setNestedScrollingEnabled(true);

        // The banner is inflated only if sponsors are cached at view creation; otherwise
        // sponsorBanner and sponsorView stay null and the header and timer methods skip their
        // work.
        if (SponsorsCache.hasSponsors()){
            sponsorBanner = LayoutInflater.from(getActivity()).inflate(R.layout.rotating_sponsor_banner, null);
            sponsorView = (RotatingSponsorView) sponsorBanner.findViewById(R.id.sponsor_view);

        }
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public void process(DataSet set, Object data) {

    }

    @Override
    public DataSet reload(DataSet data) {
        // Ignores the previous set and builds a fresh one.
        return load();
    }

    public void setHideFilterBar(boolean hideFilterBar) {
        this.hideFilterBar = hideFilterBar;
    }


    public void setSelectedSubTypeId(long subTypeId) {
        this.selectedSubTypeId = subTypeId;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Stored so onReady can start the timer if the data arrives after the fragment became
        // visible.
        visibleToUser = isVisibleToUser;

        //Only start Timer when visible to user and when banner is there
        if(isVisibleToUser && (sponsorBanner != null)){
            startSponsorTimer();
        //Stop Timer when user navigates away
        }else if((!isVisibleToUser) && (sponsorView != null)){
            sponsorView.stopTimer();
        }

    }

    /**
     * Null names sort after any name, and one leading "the " (in any case) is dropped before a
     * lower-case comparison. For example "The Zoo" against "Apple" compares "zoo" with "apple",
     * which is positive, so Apple comes first.
     */
    public int sortAZ(String lmString, String rmString){

        if((lmString == null)&&(rmString == null))
            return 0;
        else if((lmString == null)&&(rmString != null))
            return 1;
        else if((lmString != null)&&(rmString == null))
            return -1;

        if (lmString.toLowerCase().startsWith("the ")) {
            lmString = lmString.substring(4);
        }

        if (rmString.toLowerCase().startsWith("the ")) {
            rmString = rmString.substring(4);
        }

        return lmString.toLowerCase().compareTo(rmString.toLowerCase());
    }

    /**
     * Sorts the given list in place and returns the same list.
     */
    public List<POI> sortPoisAZ(List<POI> pois){
        Collections.sort(pois, new Comparator() {
            public int compare(Object o1, Object o2) {

                POI poi1 = (POI) o1;
                POI poi2 = (POI) o2;

                String lmString = poi1.getName();
                String rmString = poi2.getName();

                return sortAZ(lmString, rmString);

            }
        });

        return pois;
    }
}
