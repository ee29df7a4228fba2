/*
 * Shows every event for one artist or one stage, split into an upcoming list and a past list.
 * newInstance packs the ids and the event-type filter into the arguments. onViewCreated reads them
 * back, resolves the artist or stage through ModelCore and sets the title. It then starts two
 * background loads whose results are bound to the upcoming and past views on the main thread.
 * artistMode, settled there, decides which model the title, the share action and the screen
 * tracking use, and every load subscription goes into disposables so that onDestroy can cancel it.
 */
package com.bridania.master.lineup.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.share.Share;

import app.lineup.event.all.EventsDataLoader;
import app.lineup.event.all.EventsLoadedConsumer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TourEventViewAllFragment extends BaseFragment {

    /**
     * Argument keys for the artist and stage ids; newInstance always stores both, so callers mark
     * the unused one with NO_ID.
     */
    public static final String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";
    public static final String EXTRA_OPEN_STAGE_REQUEST = "OPEN_STAGE_BY_ID";

    public Artist artist;
    public Stage stage;
    /**
     * True for an artist screen and false for a stage. It keeps its default false when the artist
     * lookup fails, and it is forced back to false when a stage id resolves.
     */
    public boolean artistMode;
    public EventTypeFilteringManager filteringManager;

    /**
     * Sentinel for an absent id, compared against both argument ids in onViewCreated.
     */
    public final long NO_ID = -1l;

    /**
     * Holds both load subscriptions. It is created in onViewCreated, so it stays null for a
     * fragment that never got a view.
     */
    public CompositeDisposable disposables;

    /**
     * Example: newInstance(42, NO_ID, ids, type) opens artist 42. If both ids are real, the stage
     * wins, because the stage branch in onViewCreated runs second and resets artistMode.
     */
    public static TourEventViewAllFragment newInstance(long artistId, long stageId, long[] eventTypeFilterIds, String eventFilterType) {
        TourEventViewAllFragment f = new TourEventViewAllFragment();
        Bundle b = new Bundle();
        b.putLong(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        b.putLong(EXTRA_OPEN_STAGE_REQUEST, stageId);
        b.putLongArray("event_type_filter_ids", eventTypeFilterIds);
        b.putString("event_filter_type", eventFilterType);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_event_view_all_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must exist before loadEvents below adds its subscriptions to it.
        disposables = new CompositeDisposable();
        setHasOptionsMenu(true);

        long artistId = getArguments().getLong(EXTRA_OPEN_ARTIST_REQUEST);
        long stageId = getArguments().getLong(EXTRA_OPEN_STAGE_REQUEST);
        final long[] filterIds = getArguments().getLongArray("event_type_filter_ids");
        final String filterType = getArguments().getString("event_filter_type");
        filteringManager = new EventTypeFilteringManager(filterIds, filterType);

        // On a failed lookup the id is reset to NO_ID, so the loaders below are not given an id
        // whose model could not be read, and artistMode keeps its default false.
        if (artistId != NO_ID) {
            try {
                artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, artistId);
                artistMode = true;
            } catch (Exception e) {
                artistId = NO_ID;
                e.printStackTrace();
            }
        }

        // Checked after the artist, so a stage that resolves overrides artist mode.
        if (stageId != NO_ID) {
            try {
                stage = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, stageId);
                artistMode = false;
            } catch (Exception e) {
                stageId = NO_ID;
                e.printStackTrace();
            }
        }

        // Precondition: the model chosen by artistMode was loaded above, since that field stays
        // null when its lookup was skipped or failed.
        if (artistMode) {
            setTitle(artist.getName());
        } else {
            setTitle(stage.getName());
        }

        LinearLayout upcomingEventsEmptyState = view.findViewById(R.id.upcoming_container);
        RecyclerView upcomingEventsRecyclerView = view.findViewById(R.id.upcoming_recycler_view);
        LinearLayout pastEventsEmptyState = view.findViewById(R.id.past_container);
        RecyclerView pastEventsRecyclerView = view.findViewById(R.id.past_recycler_view);

        // Two independent loads run in parallel: the first asks for future events only, the second
        // for the rest. Each result is bound to its own empty-state container and list.
        loadEvents(artistId, stageId, artistMode, upcomingEventsEmptyState, upcomingEventsRecyclerView, true);
        loadEvents(artistId, stageId, artistMode, pastEventsEmptyState, pastEventsRecyclerView, false);
    }

    /**
     * Runs EventsDataLoader as a callable on the io scheduler and hands the resulting
     * EventsDataSet to EventsLoadedConsumer on the main thread, which works with the given
     * empty-state and list views. The artistMode parameter shadows the field. Adding the
     * disposable to disposables lets onDestroy cancel a load that is still pending.
     */
    public final void loadEvents(long artistId, long stageId, boolean artistMode, LinearLayout emptyState,
            RecyclerView recyclerView, boolean onlyFutureEvents) {
        Database database = DatabaseFactory.getAppDatabase();

        EventsDataLoader dataLoader = new EventsDataLoader(this, artistMode, onlyFutureEvents, database, artistId, stageId);

        Observable<EventsDataSet> observableEvents = Observable.fromCallable(dataLoader);
        Disposable disposable = observableEvents
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EventsLoadedConsumer(this, emptyState, recyclerView, database));
        disposables.add(disposable);
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //share menu item
        inflater.inflate(R.menu.share_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Shares whichever model artistMode selects; returning true marks the click as handled.
        if (id == R.id.menu_share) {
            Share share = new Share();
            if (artistMode) {
                share.shareModel(getContext(), artist);
            } else {
                share.shareModel(getContext(), stage);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (artistMode) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_view_all_events), artist.getName());
        } else {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_view_all_events), stage.getName());
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any pending loads so the consumers do not touch views after destroy; a
        // fragment that never got a view has none.
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
    }
}
