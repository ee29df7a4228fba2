/*
 * Loads lineup artists for a set of category ids passed in the fragment arguments and shows them
 * in a name-sorted, searchable list. onCreate turns the arguments into a CategoryFilteringManager,
 * and onActivityCreated uses it to fetch the categories offered in an action-bar spinner. As the
 * DataSetLoader for ModelCore, the fragment supplies load and reload, and the result arrives in
 * onReady, which feeds a LineupAdapter wrapped in a SeparatorAdapter. Checking a spinner item
 * requests a new data set. Search text filters the loaded list in memory, and a sponsor banner
 * header shows while the search field is empty.
 */
package com.bridania.master.lineup.lineup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarCheckedSpinnerAdapter;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.CategoryFilterSpinnerAdapter;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.ArtistNameSeparatorFactory;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Categories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineupCategoryFragment extends BaseListFragment implements DataSet.DataSetLoader {
	public static final String TAG = LineupCategoryFragment.class.getSimpleName();
	public static String mUrl;

	public static LineupCategoryFragment newInstance() {
		return new LineupCategoryFragment();
	}

	/**
	 * Created on the first onReady, or on the first search change if that comes sooner; later
	 * deliveries swap its data with setData.
	 */
	public LineupAdapter mLineupAdapter;

	/**
	 * Wraps the adapter so ArtistNameSeparatorFactory can insert separator rows between artists;
	 * onQueryTextChange builds the same wrapper inline.
	 */
	public SeparatorAdapter<Artist> getLineupSeparatorAdapter(LineupAdapter lineupAdapter) {

		List<SeparatorAdapter.SeparatorFactory<Artist>> itemFactories = new ArrayList<>();
		itemFactories.add(new ArtistNameSeparatorFactory(getActivity()));

		return new SeparatorAdapter<>(lineupAdapter, itemFactories);

	}
	/**
	 * Stays empty unless onActivityCreated finds filtering on; its size decides whether an options
	 * menu and spinner appear.
	 */
	public List<Categories> categories = new ArrayList<>();
	public ProgressBar progressBar;
	public CategoryFilteringManager filteringManager;
	/**
	 * Per-category switch state, refreshed on each load and copied into the data set so reload can
	 * compare it.
	 */
	public Map<Long, Boolean> filterSettings = new HashMap<>();
	public LinearLayout emptyLayout;
	public SearchView searchView;
	public View headerView;
	public ImageView sponsorBannerImage;
	/**
	 * Set by the first onReady so a recreated view does not show the progress bar again.
	 */
	public boolean dataLoaded = false;
	public boolean userVisible = false;
	/**
	 * Cleared on each data delivery and on most visibility changes, so the next visible moment
	 * rotates to another sponsor.
	 */
	public boolean sponsorShown = false;
	public ArtistDataSet lineupCache;

	/**
	 * Acts only once the header is attached (header count above zero), because the banner image
	 * lives inside headerView.
	 */
	public final void showSponsorBanner() {
		if (SponsorsCache.hasSponsors() && getView() != null && getListView().getHeaderViewsCount() > 0) {
			SponsorsCache.setupNextSponsor(sponsorBannerImage, getActivity());
			sponsorShown = true;
		}
	}

    /**
     * The header-count check stops a second copy being added. The adapter is detached and then
     * reattached around addHeaderView because older ListView versions reject a header added after
     * an adapter is set. The header is added as not selectable.
     */
    public final void addHeader() {
        if (getView() != null && getListView().getHeaderViewsCount() <= 0 && SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
            ListAdapter adapter = null;
            if (getListAdapter() != null) {
                adapter = getListAdapter();
                setListAdapter(null);
            }
            getListView().addHeaderView(headerView, null, false);
            if (adapter != null) {
                setListAdapter(adapter);
            }
        }
    }

	/**
	 * Pairs the loaded artists with the filter switches they were loaded under, which reload
	 * compares against current preferences.
	 */
	public static class ArtistDataSet implements DataSet {
		public final List<Artist> artistList = new ArrayList<>();
		public final Map<Long, Boolean> filterMap = new HashMap<>();
	}
	/**
	 * Maps each spinner category id to its saved switch, e.g. categories 3 and 7 with only 7
	 * switched on give {3=false, 7=true}.
	 */
	public Map<Long, Boolean> getFilterSettings() {
		Map<Long, Boolean> settings = new HashMap<>();
		for (Categories filter : categories) {
			long categoryId = filter.getId();
			settings.put(categoryId,
					PreferencesFactory.getEventPreferences().isFilterOn(categoryId));
		}
		return settings;
	}

	public String getDataTag() {
		return TAG;
	}

	public boolean mHideFilterSpinner;
	
	/**
	 * Relies on onCreate having built filteringManager, which it always does before this callback.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Database database = DatabaseFactory.getAppDatabase();
		
		// Without filtering, categories keeps its earlier value, which starts as an empty list.
		if (filteringManager.isFiltering()) {
			String idListString = filteringManager.getIdListString();
			
			if (filteringManager.isIncluding()) {
				categories = ModelQueries.getCategoriesIncluding(database, idListString);
			} else {
				categories = ModelQueries.getCategoriesExcluding(database, idListString);
			}
		}

		// With no categories there is nothing to filter by, so no menu is requested and
		// onCreateOptionsMenu is not called.
		setHasOptionsMenu(categories.size() > 0);
	}
	
	public boolean lineupHasFilters() {
		if (categories.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// The no-argument newInstance() sets no arguments, so an empty bundle stands in.
		if (arguments == null) {
			arguments = new Bundle();
		}
		// The two-argument newInstance stores no "category_filter_type", so filterType is null for
		// fragments built that way.
		long[] categoryTypeIds = arguments.getLongArray("category_filter_ids");
		String filterType = arguments.getString("category_filter_type");
		filteringManager = new CategoryFilteringManager(categoryTypeIds, filterType);
		
		// Defaults to showing the spinner when the argument is absent.
		mHideFilterSpinner = BundleChecker.getExtra("hide_filter_spinner", Boolean.FALSE, arguments).booleanValue();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

        // The spinner needs categories to exist, must not be hidden by the fragment argument, and
        // must not be disabled in app preferences.
        if (categories != null && lineupHasFilters() && !mHideFilterSpinner && !PreferencesFactory
                .getActiveAppPreferences().isSpinnerDisabledInLineup()) {
            inflater.inflate(R.menu.spinner_menu, menu);

			MenuItem spinnerMenuItem = menu.findItem(R.id.menu_spinner);
			Spinner spinner = (Spinner) MenuItemCompat.getActionView(spinnerMenuItem);
			ViewUtils.setSpinnerColor(spinner, getResources());
			CategoryFilterSpinnerAdapter adapter = new CategoryFilterSpinnerAdapter(getActivity(), categories);

			if (spinner != null) {
				spinner.setAdapter(adapter);
			}

			// The listener is attached even when the action view is not a Spinner, in which case
			// nothing can fire it.
			adapter.setOnItemCheckedListener(new ActionBarCheckedSpinnerAdapter.OnItemCheckedListener() {
				@Override
				public void onChecked(int position, boolean checked) {
					// Posting to the main looper runs the request after the check handler has
					// returned. Each request uses a new timestamp tag rather than the fixed TAG
					// used in onResume. The query is cleared so the new list appears unfiltered.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							ModelCore.getCore().requestDataSet(String.valueOf(System.currentTimeMillis()), LineupCategoryFragment.this);
							if (searchView != null) {
								searchView.setQuery("", false);
							}
						}
					});
				}
			});
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.lineup_activity, container, false);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Rows reporting id -1 carry no artist, so there is nothing to open.
		if (id == -1)
			return;
		
		Intent intent = ArtistDetailActivity.createArtistIntent(getContext(), id);
		startActivity(intent);
	}

	@Override
	public void onPause() {
		if (mLineupAdapter != null)
			mLineupAdapter.onPause();
		super.onPause();
	}

	@Override
	public void onReady(DataSet dataSet) {
		if (getActivity() == null || dataSet == null) {
			return;
		}

		progressBar.setVisibility(View.GONE);
		dataLoaded = true;

		ArtistDataSet artistDataSet = (ArtistDataSet) dataSet;
		final List<Artist> list = artistDataSet.artistList;

		// An empty result leaves the search field in its layout state and shows only the empty
		// layout.
		if (artistDataSet.artistList.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			searchView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			addHeader();
			// Reset so that each delivery shows the next sponsor if the page is visible.
			sponsorShown = false;
			if (userVisible) {
				showSponsorBanner();
			}
		}
		if (mLineupAdapter == null && list != null) {
			mLineupAdapter = new LineupAdapter(getActivity(),list);
			mLineupAdapter.onResume();
			setListAdapter(getLineupSeparatorAdapter(mLineupAdapter));
		} else if (list != null) {
			mLineupAdapter.setData(list);
		}

		mLineupAdapter.notifyDataSetChanged();

		// The listeners are re-registered on every delivery so that the search closes over the
		// latest list.
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchView.onActionViewExpanded();
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// The sponsor header is only shown while the search field is empty
				if (headerView != null && getListView().getHeaderViewsCount() > 0
                        && !newText.isEmpty()) {
                    getListView().removeHeaderView(headerView);
                }
                if (headerView != null && getListView().getHeaderViewsCount() == 0
                        && newText.isEmpty()) {
                    addHeader();
                }
				// Matching runs over the full loaded list, not over the rows currently shown, so
				// deleting characters widens the results again.
				ArrayList<Artist> mDisplayedArtists = new ArrayList<>();
				for (Artist artist : list) {
					// Matching is a case-insensitive substring test, so "ban" matches "The Band". An
					// artist with a null name never matches.
					if (artist.getName() != null && artist.getName().toLowerCase().contains(newText.toLowerCase())) {
						mDisplayedArtists.add(artist);
					}
				}
				if(mLineupAdapter == null) {
					mLineupAdapter = new LineupAdapter(getActivity(),mDisplayedArtists);
					mLineupAdapter.onResume();
					List<SeparatorAdapter.SeparatorFactory<Artist>> itemFactories = new ArrayList<>();
					itemFactories.add(new ArtistNameSeparatorFactory(getActivity()));

					setListAdapter(new SeparatorAdapter<>(mLineupAdapter, itemFactories));

				} else {
					mLineupAdapter.setData(mDisplayedArtists);
				}

				mLineupAdapter.notifyDataSetChanged();
				// Hidden even when no artist matches, so a search with no results shows an empty
				// list.
				emptyLayout.setVisibility(View.GONE);
				return false;
			}

		});
	}


	@Override
	public void onResume() {
		super.onResume();
		// A data request is made on every resume, and reload decides whether cached data can be
		// reused. Clearing the query restarts the list unfiltered.
		ModelCore.getCore().requestDataSet(getDataTag(), this);
		if (searchView != null)
			searchView.setQuery("", false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		progressBar = (ProgressBar) view.findViewById(R.id.lineup_bar);
		searchView = (SearchView) view.findViewById(R.id.search_view);
		if (!dataLoaded) {
			progressBar.setVisibility(View.VISIBLE);
		}
		getListView().setNestedScrollingEnabled(true);
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		// The banner is inflated here but stays detached from the list until addHeader attaches
		// it.
		headerView = layoutInflater.inflate(R.layout.sponsor_banner, null, false);
		sponsorBannerImage = (ImageView)headerView.findViewById(R.id.sponsor_banner);
	}

	@Override
	public DataSet load() {
        ArtistDataSet artistDataSet = new ArtistDataSet();
		List<Artist> artistList;
		Database database = DatabaseFactory.getAppDatabase();
		filterSettings = getFilterSettings();

		if (filteringManager.isFiltering()) {
			long[] categoryTypeIds = filteringManager.getCategoryTypeIds();
			List<Long> filtersToUse = new ArrayList<>();

			// Stays true when no switch is on, e.g. {3=false, 7=false}; in that case every
			// argument id is used, as if all were selected.
			boolean filterMapIsEmpty = true;
			for(boolean filterSetting : filterSettings.values()) {
				if (filterSetting) {
					filterMapIsEmpty = false;
					break;
				}
			}

			// With no filter switched on, every category id is used
			if (!filterMapIsEmpty) {
				for (long categoryTypeId : categoryTypeIds) {
					// A category id that is absent from filterSettings (an excluded id, which the
					// spinner never lists) stays in use.
					if (!Boolean.FALSE.equals(filterSettings.get(categoryTypeId))) {
						filtersToUse.add(categoryTypeId);
					}
				}
			} else {
				for (long categoryTypeId : categoryTypeIds) {
					filtersToUse.add(categoryTypeId);
				}
			}

			// Joins the ids with commas and no trailing comma, e.g. [4, 9, 12] gives "4,9,12".
			StringBuilder idListString = new StringBuilder();
			for (int i = 0; i < filtersToUse.size(); i++) {
				idListString.append(filtersToUse.get(i));
				if (i < filtersToUse.size() - 1) {
					idListString.append(",");
				}
			}

            boolean trackScheduleEnabled = PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled();

            // With the track schedule on, the query is also restricted by the category ids the
            // user selected, read from the user database.
            if (trackScheduleEnabled) {
				Database userDatabase = DatabaseFactory.getUserDatabase();
				List<Long> categories = ModelQueries.getSelectedCategories(userDatabase);
				String categoryIdsString = Utils.convertLongArrayListToString(categories);
				if (filteringManager.isIncluding()) {
					artistList = ModelQueries.getCategorizedLineupArtistsByCategoryIdsIncluding(database, idListString.toString(), categoryIdsString);
				} else {
					artistList = ModelQueries.getCategorizedLineupArtistsByCategoryIdsExcluding(database, idListString.toString(), categoryIdsString);
				}
			} else {
				if (filteringManager.isIncluding()) {
					artistList = ModelQueries.getLineupArtistsByCategoryIdsIncluding(database, idListString.toString());
				} else {
					artistList = ModelQueries.getLineupArtistsByCategoryIdsExcluding(database, idListString.toString());
				}
			}
		} else {
			artistList = new ArrayList<>();
		}

        artistDataSet.artistList.addAll(artistList);
        // Snapshot compared by reload; the keys cover only the spinner categories.
        artistDataSet.filterMap.putAll(filterSettings);

		sortLoadedData(artistDataSet.artistList);
		lineupCache = artistDataSet;

        return artistDataSet;
    }

    @Override
	public DataSet reload(DataSet dataSet) {
		ArtistDataSet cachedData = (ArtistDataSet) dataSet;
		if (cachedData != null && cachedData.artistList != null && cachedData.filterMap != null) {
			if (cachedData.filterMap.equals(getFilterSettings())) {
				return dataSet;
			} else {
				return load();
			}
		} else {
			return load();
		}

	}

	@Override
	public void process(DataSet dataSet, Object identity) {
		
	}

	/**
	 * Stores no filter type, so CategoryFilteringManager receives null for it in onCreate.
	 */
	public static LineupCategoryFragment newInstance(boolean hideFilterSpinner, long[] categoryTypeIds) {
		Bundle args = new Bundle();
		args.putBoolean("hide_filter_spinner", hideFilterSpinner);
		args.putLongArray("category_filter_ids", categoryTypeIds);
		LineupCategoryFragment fragment = new LineupCategoryFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		userVisible = isVisibleToUser;

		// Becoming visible shows the banner once. Any other call, including a repeated visible
		// hint after the banner was shown, clears sponsorShown so the next one rotates.
		if (isVisibleToUser && !sponsorShown && headerView != null) {
			showSponsorBanner();
		} else {
			sponsorShown = false;
		}
	}

	/**
	 * Sorts in place without regard to case. Artists with a null name go last, and a leading "the
	 * " is dropped, so "The Cure" sorts as "cure", ahead of "Daft Punk".
	 */
	public void sortLoadedData(List<Artist> list ) {
		Collections.sort(list, new Comparator<Artist>() {
			@Override
			public int compare(Artist lhs, Artist rhs) {
				String nameLeft = lhs.getName();
				String nameRight = rhs.getName();

				if (nameLeft == null && nameRight == null) {
					return 0;
				} else if (nameLeft == null) {
					return 1;
				} else if (nameRight == null) {
					return -1;
				}

				// A leading "the " is ignored when sorting
				if (nameLeft.toLowerCase().startsWith("the ")) {
					nameLeft = nameLeft.substring(4);
				}

				if (nameRight.toLowerCase().startsWith("the ")) {
					nameRight = nameRight.substring(4);
				}

				return nameLeft.toLowerCase().compareTo(nameRight.toLowerCase());
			}
		});
	}
}
