/*
 * Shows the events in progress right now as a list. When the view is created it asks ModelCore for
 * the data set named "NowPlaying", with this fragment as the loader. load reads the now-playing
 * event ids from the app database, passes them as a string to a second query that builds the cell
 * data, and wraps the result in an EventsDataSet. onReady puts each delivered set into a fresh
 * EventsAdapter. The options menu gets a grid-view item only when that preference is on.
 */
package com.bridania.master.lineup.nowplaying;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.List;

public class NowPlayingFragment extends BaseListFragment implements DataSet.DataSetLoader{

    public EventsAdapter mAdapter;

    public static NowPlayingFragment newInstance() {
        return new NowPlayingFragment();
    }

    @Override
    public DataSet reload(DataSet tokens) {
        // The previous data set is ignored, so every reload runs both database queries again and
        // picks up whatever is playing at that moment.
        return load();
    }


    @Override
    public DataSet load() {

        Database database = DatabaseFactory.getAppDatabase();
        // The events in progress at this moment, in festival time rather than device time.
        List<EventCellData> data = ModelQueries.createEventCellDataFromEventIds(database,
                Utils.convertLongArrayListToString(ModelQueries.getNowPlaying(database)));


        // The result is wrapped in an EventsDataSet because onReady casts whatever is delivered to
        // that type.
        EventsDataSet dataSet = new EventsDataSet();
        dataSet.eventCellData = data;
        return dataSet;
    }

    @Override
    public void process(DataSet tokens, Object data) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The grid-view item is inflated only when the active app preferences enable grid view, so
        // menu_gridview exists only in that case.
        if(PreferencesFactory.getActiveAppPreferences().isGridViewEnabled()){
            inflater.inflate(R.menu.shared_gridview_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.when_where_fragment, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.menu_gridview) {

            // The grid-view item is consumed here with no further action; every other item falls
            // through to the base class.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReady(DataSet data) {
        EventsDataSet dataSet = (EventsDataSet) data;

        // The old adapter is paused before it is replaced, so its lifecycle work stops. On the
        // first delivery there is no adapter yet, so nothing is paused.
        if(mAdapter != null) {
            mAdapter.onPause();
        }

        // A new adapter is built for each delivery and resumed before it is attached. Existing
        // adapters are not reused with new data.
        mAdapter = new EventsAdapter(dataSet);
        mAdapter.onResume();

        setListAdapter(mAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The key "NowPlaying" names this data set to ModelCore, and this fragment supplies it
        // through load and reload.
        ModelCore.getCore().requestDataSet("NowPlaying", this);

        setHasOptionsMenu(true);
    }
}
