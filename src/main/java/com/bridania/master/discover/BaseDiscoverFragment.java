/*
 * Shows one discover category as a grid of items. onViewCreated reads the category code from the
 * arguments and starts LoadDiscoverItemsTask, which queries the matching loader off the main
 * thread. Its onPostExecute passes the list to onDiscoverItemParamsLoaded, which builds the
 * header, adapter and span rules and then hides the spinner. Scroll deltas go to the Callback
 * taken from the hosting activity in onAttach. While the fragment is started it is registered on
 * the default EventBus: play taps from the adapter go out as PlayEvent, and
 * UpdateDiscoverItemEvent messages come back to mark which SoundCloud track is playing.
 */
package com.bridania.master.discover;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.adapter.BaseDiscoverAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseDiscoverFragment extends BaseFragment implements BaseLoadDiscoverTaskV3.LoadDiscoverTaskCallback {

    /**
     * Argument key whose value selects which branch of LoadDiscoverItemsTask.doInBackground fills
     * the list.
     */
    public static final String KEY_CATEGORY_CODE = "category_code";

    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public BaseDiscoverAdapter adapter;
    public View headerSponsorView;
    /**
     * Set in onAttach and used by the scroll listener on every scroll.
     */
    public Callback callback;
    public String categoryCode;
    public ProgressBar mProgressBar;

    /**
     * Creates the fragment without setting an arguments bundle.
     */
    public static BaseDiscoverFragment newInstance() {
        BaseDiscoverFragment fragment = new BaseDiscoverFragment();

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // castActivity comes from BaseFragment; its result is kept for forwarding scroll offsets.
        callback = castActivity(Callback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_base_layout, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        recyclerView = rootView.findViewById(R.id.discover_grid);
        // Starts at two columns; onDiscoverItemParamsLoaded may drop this to one. Default item
        // height is half the screen width (see HalfWidthGridLayoutManager).
        layoutManager = new HalfWidthGridLayoutManager(getActivity(), 2);
        mProgressBar = rootView.findViewById(R.id.progress_spinner);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the vertical delta is passed on; dx is dropped.
                callback.onScroll(dy);
            }
        });
        // Falls back to null when the argument is absent.
        categoryCode = BundleChecker.getExtra(KEY_CATEGORY_CODE, null, getArguments());

        // The fragment itself is the task's callback. Loading starts once the view exists because
        // the result is bound straight into recyclerView.
        LoadDiscoverItemsTask task = new LoadDiscoverItemsTask(categoryCode, this);
        task.execute();
    }

    @Override
    public void onDiscoverItemParamsLoaded(List<DiscoverModel> DiscoverModels) {
        // The load finishes asynchronously, so the fragment may have been detached by then. In
        // that case nothing is built and the spinner is left as it is.
        if (getActivity() == null) {
            return;
        }
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.discover_header_view, recyclerView, false);
        // The sponsor view starts fully transparent. Any Error thrown while finding or fading it
        // is swallowed, and headerSponsorView may then stay null.
        try {
            headerSponsorView = headerView.findViewById(R.id.discover_header_sponsor);
            if (headerSponsorView != null) {
                headerSponsorView.setAlpha(0f);
            }
        } catch (Error e) {
           //no-op
        }

        // The fourth argument is true only for more than five items: 6 loaded items give true, 5
        // give false. Play taps are republished on EventBus as PlayEvent.
        adapter = new BaseDiscoverAdapter(getContext(), headerView, DiscoverModels, DiscoverModels.size() > 5, new BaseDiscoverAdapter.OnSoundcloudPlayListener() {
            @Override
            public void onPlay(String soundCloudName) {
                EventBus.getDefault().post(new PlayEvent(soundCloudName));
            }
        });

        recyclerView.setAdapter(adapter);
        // When the adapter reports fewer than six items, the grid collapses to one column.
        if (adapter.getItemCount() < 6) {
            layoutManager.setSpanCount(1);
        }
        // With an even item count, header positions and position 1 span the full width. With an
        // odd count, only header positions do, and every other item takes one span. For example,
        // with 2 columns, 8 items and the header at 0, positions 0 and 1 each fill a row and 2 to
        // 7 fill three rows of two. With 1 column, every size is 1 anyway.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int size = 1;
                if (adapter.getItemCount() % 2 == 0) {
                    if (adapter.isHeader(position) || position == 1) {
                        size = layoutManager.getSpanCount();
                    }
                } else {
                    if (adapter.isHeader(position)) {
                        size = layoutManager.getSpanCount();
                    }
                }
                return size;
            }
        });

        // The spinner is hidden only after the adapter and span rules are in place.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the time the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN thread mode keeps the adapter update on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DiscoverMultiActivityV3.UpdateDiscoverItemEvent event) {
        String trackName = event.soundCloudName;
        boolean isPlaying = event.isPlaying;
        // The adapter exists only after loading finishes; events arriving earlier are dropped.
        if (adapter != null) {
            adapter.setPlayingSoundcloud(trackName, isPlaying);
        }
    }

    /**
     * An inner, non-static class, so onPostExecute can call the outer fragment's
     * onDiscoverItemParamsLoaded directly.
     */
    public class LoadDiscoverItemsTask extends BaseLoadDiscoverTaskV3 {

        public String category;

        public LoadDiscoverItemsTask(String category, BaseLoadDiscoverTaskV3.LoadDiscoverTaskCallback callback) {
            super(callback);
            this.category = category;
        }

        @Override
        public List<DiscoverModel> doInBackground(Object[] params) {

            AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();

            // The configured result limit is passed as a string to each loader.
            String maxResultsStr = String.valueOf(PreferencesFactory.getActiveAppPreferences().getDiscoverResultsCount());
            List<DiscoverModel> itemsList = new ArrayList<>();
            List<? extends DiscoverModel> models;
            // Each block compares category with a different fixed code, so at most one of them
            // fills itemsList. An unmatched code returns an empty list.
            if (category.equals("MOST_SCHEDULED_EVENTS")) {

                // When schedule tracking is on, results are limited to the user's selected
                // categories, joined into one string by Utils.
                if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                    String categoriesList = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));

                    models = Event.LOADER.loadDiscoverMostScheduledCategorizedEvents(maxResultsStr, categoriesList);

                } else {
                    models = Event.LOADER.loadDiscoverMostScheduled(maxResultsStr);
                }

                itemsList.addAll(models);
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(itemsList);
                }
            }

            if (category.equals("FEATURED_EVENTS")) {

                if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                    String categoriesList = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));

                    models = Event.LOADER.loadDiscoverFeaturedCategorizedEvents(maxResultsStr, categoriesList);
                } else {
                    models = Event.LOADER.loadDiscoverFeaturedEvents(maxResultsStr);
                }

                itemsList.addAll(models);
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(itemsList);
                }
            }

            if (category.equals("FEATURED_ARTISTS")) {

                if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                    String categoriesList = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));

                    models = Artist.LOADER.loadDiscoverFeaturedArtistsCategorized(maxResultsStr, categoriesList);
                } else {
                    models = Artist.LOADER.loadDiscoverFeaturedArtists(maxResultsStr);
                }

                itemsList.addAll(models);
                // Featured artists are also shuffled when the random-artist preference is set,
                // even if general shuffling is off.
                if (appPreferences.isLoadDiscoverFeaturedArtistsRandom() || appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(itemsList);
                }
            }

            if (category.equals("POI_CATEGORIES")) {

                // POI categories take the configured category id from preferences along with the
                // limit.
                for (POI p : POI.LOADER.loadDiscoverPOICategories(maxResultsStr, true, appPreferences.getDiscoverPOICategoryId())) {
                    itemsList.add(p);
                }
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(itemsList);
                }
            }

            if (category.equals("MOST_LIKED_ARTISTS")) {

                if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                    String categoriesList = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));

                    models = Artist.LOADER.loadDiscoverMostLikedCategorized(maxResultsStr, categoriesList);
                } else {
                    models = Artist.LOADER.loadDiscoverMostLiked(maxResultsStr);
                }

                itemsList.addAll(models);
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(itemsList);
                }
            }

            if (category.equals("HIGHEST_RATED_VENDORS")) {

                for (POI p : POI.LOADER.loadDiscoverHighestRatedVendors(maxResultsStr, true)) {
                    itemsList.add(p);
                }
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(itemsList);
                }
            }

            if (category.equals("LINEUP")) {

                if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                    String categoriesList = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));

                    models = Artist.LOADER.loadAllDiscoverArtistsCategorized(maxResultsStr, categoriesList);
                } else {
                    models = Artist.LOADER.loadAllDiscoverArtists(maxResultsStr);
                }

                itemsList.addAll(models);
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(itemsList);
                }
            }

            if (category.equals("FEATURED_POIS")) {

                // The alphabetical-sort preference is handed to the loader rather than applied
                // here.
                boolean sortAlphabetical = PreferencesFactory.getActiveAppPreferences().shouldSortFeaturedPoisAlphabetically();
                for (POI p : POI.LOADER.loadDiscoverFeaturedVendors(maxResultsStr, sortAlphabetical)) {
                    itemsList.add(p);
                }

                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(itemsList);
                }
            }

            if (category.equals("FEATURED_NEWS")) {

                for (News n : News.LOADER.loadDiscoverFeaturedNews(maxResultsStr)) {
                    itemsList.add(n);
                }
                if (appPreferences.isDiscoverOrderShuffled()) {
                    Collections.shuffle(itemsList);
                }
            }

            // Shuffling, when enabled, has already happened inside the matching branch.
            return itemsList;
        }

        @Override
        public void onPostExecute(List<DiscoverModel> itemsList) {
            super.onPostExecute(itemsList);

            // Runs on the main thread, so the outer method can touch views.
            onDiscoverItemParamsLoaded(itemsList);
        }
    }

    /**
     * Gives each item a default height of half the screen width, with width left to WRAP_CONTENT.
     * For example, a 1080-pixel-wide screen gives 540-pixel rows, and 1081 also gives 540 by
     * integer division.
     */
    public class HalfWidthGridLayoutManager extends GridLayoutManager {

        public HalfWidthGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public LayoutParams generateDefaultLayoutParams() {
            int widthPixels = getActivity().getResources().getDisplayMetrics().widthPixels / 2;
            return new LayoutParams(LayoutParams.WRAP_CONTENT, widthPixels);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);

        }

    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        // Turns off BaseFragment's automatic tracking for this fragment.
        return false;
    }

    /**
     * Implemented by the hosting activity to receive each vertical scroll delta of the grid.
     */
    public interface Callback {
        void onScroll(int dy);
    }

    /**
     * Posted on EventBus when the adapter reports a play tap, carrying the SoundCloud name.
     */
    public static class PlayEvent {
        public String soundCloudName;

        public PlayEvent(String soundCloudName) {
            this.soundCloudName = soundCloudName;
        }
    }
}
