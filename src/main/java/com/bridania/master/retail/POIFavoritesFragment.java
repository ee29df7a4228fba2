/*
 * Shows the user's favorited POIs in the POIFragment list, with the filter bar hidden. load reads
 * the favorited ids from the app database, resolves them to POIs and sorts them A to Z into a
 * MapPinDataSet. A favorites change, whether it comes from the adapter callback or from a
 * POIFragment.FavoriteEvent delivered on the main thread, is re-posted on the default EventBus as
 * an UpdateFavoriteEvent.
 */
package com.bridania.master.retail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.retail.poi.POIAdapter;
import com.bridania.master.retail.poi.POIFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class POIFavoritesFragment extends POIFragment
        implements DataSet.DataSetLoader, POIAdapter.AddToFavoritesListener {

    public static final String TAG = POIFavoritesFragment.class.getSimpleName();

    @Override
    public DataSet load() {
        MapPinDataSet dataSet = new MapPinDataSet();

        List<Long> poiIds = POI.getAllMapPinItemIdsFavorited(DatabaseFactory.getAppDatabase());

        List<POI> pois = getPoisFromIds(poiIds);
        dataSet.data = sortPoisAZ(pois);

        return dataSet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is set before the layout is inflated.
        setHideFilterBar(true);

        View view = inflater.inflate(R.layout.poi_favorites_activity, container, false);

        return view;
    }

    @Override
    public void onFavoritesChanged() {
        // Nothing here reloads the list; this method only posts the event.
        EventBus.getDefault()
                .post(new UpdateFavoriteEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(POIFragment.FavoriteEvent event) {
        onFavoritesChanged();
    }

    /**
     * A marker event that carries no data; the fact that it was posted is the whole message.
     */
    public static class UpdateFavoriteEvent {}

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is recorded on every resume, so coming back from another screen counts
        // again.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getClass());
    }
}
