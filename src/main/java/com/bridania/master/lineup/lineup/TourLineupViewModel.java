/*
 * Loads lineup artists and their event type filters from the app database on an IO thread and
 * hands the results to listeners on the main thread. The latest results are kept in public fields
 * that the fragment reads. initialize must be called before getLineup or getLineupFilters, because
 * both add their subscriptions to the container it creates, and onCleared disposes them.
 * createEventTypeFilteringManager must also be called first, since both loaders ask the manager
 * which event types count. getLineupData sets filteredArtistList, which the fragment's category
 * filter replaces and getSearchedLineup searches.
 */
package com.bridania.master.lineup.lineup;

import androidx.lifecycle.ViewModel;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventType;
import com.bridania.master.model.FilterableType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TourLineupViewModel extends ViewModel {
    public TourLineupFragment.ArtistDataSet artistDataSet;
    public EventTypeDataSetLoader.EventTypeDataSet eventTypeDataSet;
    public EventTypeFilteringManager eventTypeFilteringManager;
    /**
     * The working list for search: the full loaded lineup or the current category result.
     */
    public List<Artist> filteredArtistList;

    public CompositeDisposable disposables;

    public void createEventTypeFilteringManager(long[] eventTypeFilterIds, String eventTypeFilteringType) {
        this.eventTypeFilteringManager = new EventTypeFilteringManager(eventTypeFilterIds, eventTypeFilteringType);
    }

    public TourLineupFragment.ArtistDataSet getArtistDataSet() {
        return artistDataSet;
    }

    public EventTypeDataSetLoader.EventTypeDataSet getEventTypeDataSet() {
        return eventTypeDataSet;
    }

    /**
     * Returns one id per event that loads, so two events of the same type give that type twice.
     * Events whose model request throws are skipped.
     */
    public List<Long> getEventTypeIds(long artistId) {
        List<Long> eventTypeIds = new ArrayList<>();
        List<Long> eventIds = ModelQueries.getArtistEvents(DatabaseFactory.getAppDatabase(), artistId);

        if (eventIds.isEmpty()) {
            return eventTypeIds;
        }

        for (long eventId : eventIds) {
            Event event;

            try {
                event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            long eventTypeId = event.getEventTypeId();
            eventTypeIds.add(eventTypeId);
        }

        return eventTypeIds;
    }

    public List<Artist> getFilteredArtistList() {
        return this.filteredArtistList;
    }

    public void getLineup(OnLineupReceivedListener listener) {
        // The load runs on an IO thread and the listener is called on the main thread; the
        // subscription is kept so that onCleared can cancel it.
        Disposable disposable = Observable.fromCallable(this::getLineupData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        artistDataSet -> listener.onReady(artistDataSet)
                );

        disposables.add(disposable);
    }

    public TourLineupFragment.ArtistDataSet getLineupData() {
        final TourLineupFragment.ArtistDataSet artistDataSet = new TourLineupFragment.ArtistDataSet();
        final Database db = DatabaseFactory.getAppDatabase();
        final ModelCore modelCore = ModelCore.getCore();

        List<Long> lineupArtistIds;

        // When the preference is on, only artists in the user's selected categories, passed to the
        // query as a string, are loaded.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {   // check for lineup category filtering here
            String categoryIdsString = Utils.convertLongArrayListToString(
                    ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));

            lineupArtistIds = ModelQueries.getLineupCategorizedArtists(db, categoryIdsString);
        } else {
            lineupArtistIds = ModelQueries.getLineupArtists(db);
        }

        HashMap<Long, List<Long>> eventTypeIdMap = new HashMap<>();

        // Each artist is added at most once, at the first included event type, thanks to the
        // break. An artist with no events or no included type is still mapped but not listed. An
        // artist whose model request throws is skipped entirely.
        for (long artistId : lineupArtistIds) {
            try {
                Artist artist = (Artist) modelCore.requestModel(Model.ModelType.ARTIST, artistId);

                // Create map of artist and their event type IDs
                List<Long> eventTypeIds = getEventTypeIds(artistId);
                eventTypeIdMap.put(artistId, eventTypeIds);

                // Collect Artist List for Adapter
                for (long eventTypeId : eventTypeIds) {
                    if (eventTypeFilteringManager.isEventTypeIncluded(eventTypeId)) {
                        artistDataSet.artistList.add(artist);
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        artistDataSet.eventTypeIdsMap = eventTypeIdMap;

        sortLoadedData(artistDataSet.artistList);

        // Stored for the fragment's category filter; the filtered list is reset to the full result
        // so that search starts from every artist.
        this.artistDataSet = artistDataSet;
        this.filteredArtistList = artistDataSet.artistList;

        return artistDataSet;
    }

    public EventTypeDataSetLoader.EventTypeDataSet getLineupFilterData() {
        final EventTypeDataSetLoader.EventTypeDataSet data = new EventTypeDataSetLoader.EventTypeDataSet();
        final Database db = DatabaseFactory.getAppDatabase();
        final ModelCore core = ModelCore.getCore();

        List<Long> eventTypeIdList = ModelQueries.getEventTypes(db);

        for (Long eventTypeId : eventTypeIdList) {
            EventType eventType;

            try {
                eventType = (EventType) core.requestModel(Model.ModelType.EVENT_TYPE, eventTypeId);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            // Only event types that at least one artist belongs to are offered as filters.
            List<Long> artistEventTypeIds = ModelQueries.getArtistsFromEventType(db, eventTypeId);

            if (artistEventTypeIds.size() > 0) {
                // When the manager is filtering, only included types pass; otherwise every type
                // with artists is kept.
                if (eventTypeFilteringManager.isFiltering()) {
                    if (eventTypeFilteringManager.isEventTypeIncluded(eventType.getId())) {
                        data.eventTypes.add(eventType);
                    }
                } else {
                    data.eventTypes.add(eventType);
                }
            }
        }

        // Names are sorted case-insensitively, lowercased with Locale.US so the order does not
        // depend on the device locale.
        Collections.sort(data.eventTypes, (FilterableType t1, FilterableType t2) -> t1.getName().toLowerCase(Locale.US).compareTo(t2.getName().toLowerCase(Locale.US)));

        this.eventTypeDataSet = data;

        return data;
    }

    public void getLineupFilters(OnFiltersReceivedListener listener) {
        Disposable disposable = Observable.fromCallable(this::getLineupFilterData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        eventTypeDataSet -> listener.onReady(eventTypeDataSet)
                );

        disposables.add(disposable);
    }

    /**
     * Returns an empty list when no lineup has loaded yet, and skips artists without a name.
     */
    public ArrayList<Artist> getSearchedLineup(String query) {
        ArrayList<Artist> filteredSearchedArtists = new ArrayList<>();

        if (getFilteredArtistList() != null) {
            for (Artist artist : getFilteredArtistList()) {
                // Case-insensitive substring match; an empty query matches every named artist.
                if (artist.getName() != null && artist.getName().toLowerCase().contains(query.toLowerCase())) {
                    filteredSearchedArtists.add(artist);
                }
            }
        }

        return filteredSearchedArtists;
    }

    /**
     * Sponsors require both cached sponsors and the app preference; either one alone returns
     * false.
     */
    public boolean hasSponsors() {
        return (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled());
    }

    public void initialize() {
        this.disposables = new CompositeDisposable();
    }

    @Override
    public void onCleared() {
        this.disposables.dispose();
        super.onCleared();
    }

    public void setArtistDataSet(TourLineupFragment.ArtistDataSet artistDataSet) {
        this.artistDataSet = artistDataSet;
    }

    public void setEventTypeDataSet(EventTypeDataSetLoader.EventTypeDataSet eventTypeDataSet) {
        this.eventTypeDataSet = eventTypeDataSet;
    }

    public void setFilteredArtistList(List<Artist> filteredArtistList) {
        this.filteredArtistList = filteredArtistList;
    }

    /**
     * Sorts in place by name, ignoring case and a leading "the ", with null names last. For
     * example, "The Zoo", "Apple" and null sort to "Apple", "The Zoo", null, because "the zoo" is
     * compared as "zoo".
     */
    public void sortLoadedData(List<Artist> artistList) {
        Collections.sort(artistList, (o1, o2) -> {
            String name1 = o1.getName();
            String name2 = o2.getName();

            int value;

            if (name1 == null && name2 == null) {
                value = 0;
            } else if (name1 == null) {
                value = 1;
            } else if (name2 == null) {
                value = -1;
            } else {
                if (name1.toLowerCase().startsWith("the ")) {
                    name1 = name1.substring(4);
                }

                if (name2.toLowerCase().startsWith("the ")) {
                    name2 = name2.substring(4);
                }

                value = name1.toLowerCase().compareTo(name2.toLowerCase());
            }

            return value;
        });
    }

    public interface OnFiltersReceivedListener {
        void onReady(EventTypeDataSetLoader.EventTypeDataSet eventTypeDataSet);
    }

    public interface OnLineupReceivedListener {
        void onReady(TourLineupFragment.ArtistDataSet artistDataSet);
    }
}
