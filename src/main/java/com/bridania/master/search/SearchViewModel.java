/*
 * Holds the search screen's state: matches from the local search table split by type, the per-tab
 * result lists, and the job that rebuilds that table from the artist, event and POI tables.
 * beginSearch publishes a combined SearchResults through updatedSearchResults, and the three
 * update methods push each list to its own LiveData. initialize must run before postSearchQuery or
 * onCleared, since it creates the disposable container both use. postSearchQuery sends the typed
 * text to the remote history endpoint and ignores the reply.
 */
package com.bridania.master.search;

import android.database.Cursor;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.models.SearchResults;
import com.bridania.master.util.Utils;

import app.broadcast.TextHelper;
import app.search.NoOpErrorConsumer;
import app.search.NoOpResponseConsumer;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * View Model for search results data. Data is derived from search tables in sqlite db.
 */
public class SearchViewModel extends ViewModel {

    /**
     * beginSearch sets this on every search, with empty lists when nothing matches.
     */
    public MutableLiveData<SearchResults> updatedSearchResults;
    /**
     * The three per-type lists change only through the update methods, never through beginSearch.
     */
    public MutableLiveData<List<SearchResultItem>> artistResults;
    public MutableLiveData<List<SearchResultItem>> eventResults;
    public MutableLiveData<List<SearchResultItem>> poiResults;
    /**
     * Null until initialize is called.
     */
    public CompositeDisposable disposables;

    public SearchViewModel() {
        this.updatedSearchResults = new MutableLiveData<>();
        this.artistResults = new MutableLiveData<>();
        this.eventResults = new MutableLiveData<>();
        this.poiResults = new MutableLiveData<>();
    }

    /**
     * Queries search database for match on key and sorts results
     *
     * @param searchText text to match entry with
     */
    public void beginSearch(SearchDatabaseHelper dbHelper, String searchText) {
        // The requested columns are read below by position, as text, type, id and image, in that
        // order.
        Cursor cursorResults = dbHelper.getWordMatches(searchText, new String[]{"definition", "model_type", "entity_id", "image"});

        List<SearchResultItem> artistSearchResults = new ArrayList<>();
        List<SearchResultItem> eventSearchResults = new ArrayList<>();
        List<SearchResultItem> poiSearchResults = new ArrayList<>();

        if (cursorResults != null) {
            try {
                if (cursorResults.moveToFirst()) {
                    do {
                        String key = cursorResults.getString(0);
                        String type = cursorResults.getString(1);
                        // entity_id is read as text and parsed, so it must be numeric: "42"
                        // becomes 42L, and anything else throws NumberFormatException.
                        Long entityId = Long.valueOf(cursorResults.getString(2));
                        String image = cursorResults.getString(3);

                        SearchResult result = new SearchResult();

                        result.setKey(key);
                        result.setType(type);
                        result.setEntityId(entityId);
                        result.setImage(image);

                        // Matching is exact and case-sensitive, so rows of any type other than
                        // ARTIST, EVENT or POI are read but dropped.
                        switch (type) {
                            case "ARTIST":
                                artistSearchResults.add(result);
                                break;

                            case "EVENT":
                                eventSearchResults.add(result);
                                break;

                            case "POI":
                                poiSearchResults.add(result);
                                break;
                        }
                    } while (cursorResults.moveToNext());
                }
            } finally {
                // The finally block releases the cursor even when parsing a row throws.
                cursorResults.close();
            }
        }

        SearchResults results = new SearchResults();
        results.setArtistResults(artistSearchResults);
        results.setEventResults(eventSearchResults);
        results.setPoiResults(poiSearchResults);

        // setValue requires the main thread, so beginSearch must be called there; observers
        // receive all three lists in one value.
        updatedSearchResults.setValue(results);
    }

    public MutableLiveData<List<SearchResultItem>> getArtistResults() {
        // The fields are set in the constructor, so the fresh fallback LiveData is reached only if
        // a field was nulled, and nothing ever sets a value on it.
        return this.artistResults != null ? this.artistResults : new MutableLiveData<>();
    }

    public MutableLiveData<List<SearchResultItem>> getEventResults() {
        return this.eventResults != null ? this.eventResults : new MutableLiveData<>();
    }

    public MutableLiveData<List<SearchResultItem>> getPoiResults() {
        return this.poiResults != null ? this.poiResults : new MutableLiveData<>();
    }

    public MutableLiveData<SearchResults> getUpdatedSearchResults() {
        return this.updatedSearchResults != null ? this.updatedSearchResults : new MutableLiveData<>();
    }

    public void initialize() {
        disposables = new CompositeDisposable();
    }

    @Override
    public void onCleared() {
        // Cancels any history post still pending when the view model is discarded.
        disposables.dispose();
        super.onCleared();
    }

    public void postSearchQuery(String searchText) {
        String universalSearchApiUrl = PreferencesFactory.getActiveAppPreferences().getUniversalSearchApiUrl();

        // Only a null URL skips the post; an empty one still builds a request.
        if (universalSearchApiUrl == null) return;

        String historyUrl = TextHelper.concatStrings(universalSearchApiUrl, "history");

        JSONObject object = new JSONObject();

        try {
            // The body is a JSON object with a single searchText field, sent along with the
            // current user token.
            object.put("searchText", searchText);

            Disposable artistSubscribe = FestApiClient.getInstance().getService().postSearchQuery(historyUrl, CitizenManager.getUserToken(), object.toString())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(NoOpResponseConsumer.instance, NoOpErrorConsumer.instance);

            disposables.add(artistSubscribe);

        } catch (Exception e) {
            // A JSON or setup error is printed and the post is skipped, leaving no subscription
            // behind.
            e.printStackTrace();
        }

    }

    public void updateArtistsFragment(List<SearchResultItem> artistSearchResults) {
        // Each update method replaces its list with setValue, so it must run on the main thread.
        this.artistResults.setValue(artistSearchResults);
    }

    public void updateEventsFragment(List<SearchResultItem> eventSearchResults) {
        this.eventResults.setValue(eventSearchResults);
    }

    public void updatePoisFragment(List<SearchResultItem> poiSearchResults) {
        this.poiResults.setValue(poiSearchResults);
    }

    /**
     * Rebuilds the search table from the artist, event and POI tables
     * Returns completable to let consumer know when operation is done
     *
     * @return Completable
     */
    public Completable updateSearchDatabase(SearchDatabaseHelper dbHelper, int userDbHash) {
        // Old rows are cleared before the new ones are gathered, so the table stays empty until
        // addSearchResults runs.
        dbHelper.clearSearchTable();
        List<SearchResult> searchResults = new ArrayList<>();
        Database db = DatabaseFactory.getAppDatabase(userDbHash);

        Cursor poiCursor = db.rawQuery("SELECT MapPinName, MapPinId, MapPinDescription, ListViewImageUrl FROM POI");

        Cursor artistsCursor;
        Cursor eventsCursor;

        // With schedule tracking on, artists and events are limited to those whose event
        // CategoryIds JSON array holds one of the user's selected category ids; json_each expands
        // that array into one row per id.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            String categoriesString = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));
            // DISTINCT folds repeats from the category join: an artist on one event tagged with
            // two selected ids would otherwise appear twice. Only lineup artists (IsLineup = 1)
            // are included.
            artistsCursor = db.rawQuery("SELECT DISTINCT Artists.ArtistName, Artists.ArtistId, Artists.ArtistBio, Artists.ListViewImage " +
                    "FROM Artists " +
                    "INNER JOIN EventArtists ON EventArtists.ArtistId = Artists.ArtistId " +
                    "INNER JOIN Events ON Events.EventId = EventArtists.EventId, " +
                    "json_each(Events.CategoryIds) " +
                    "WHERE json_each.value IN (" + categoriesString + ") AND IsLineup = 1");

            // IFNULL turns a missing artist image into an empty string, and the inner join leaves
            // out events with no matching artist.
            eventsCursor = db.rawQuery("SELECT DISTINCT EventTitle, EventId, ShowInfo, IFNULL(Artists.ListViewImage, '') AS Image FROM Events " +
                    "INNER JOIN Artists On Artists.ArtistId = Events.ArtistId, json_each(Events.CategoryIds) " +
                    "WHERE json_each.value IN (" + categoriesString + ")");
        } else {
            artistsCursor = db.rawQuery("SELECT ArtistName, ArtistId, ArtistBio, ListViewImage FROM Artists " +
                    "WHERE IsLineup = 1");

            eventsCursor = db.rawQuery("SELECT EventTitle, EventId, ShowInfo, IFNULL(Artists.ListViewImage, '') AS Image FROM Events " +
                    "INNER JOIN Artists On Artists.ArtistId = Events.ArtistId");
        }

        // Rows are collected as artists, then events, then POIs, before a single bulk insert.
        searchResults.addAll(ModelQueries.getArtistSearchData(artistsCursor));
        searchResults.addAll(ModelQueries.getEventSearchData(eventsCursor));
        searchResults.addAll(ModelQueries.getPoiSearchData(poiCursor));

        dbHelper.addSearchResults(searchResults);

        // All the work above runs synchronously on the calling thread during this call; the
        // returned Completable is already complete and does nothing when subscribed.
        return Completable.complete();
    }
}
