/*
 * Lists all parkings alphabetically with a search box and letter separators. onViewCreated finds
 * the views and registers this fragment as loader of the POI2 data set; load reads every parking
 * id from the database, builds each Parking through ModelCore, sorts them by name and keeps the
 * result in data. onReady binds the result and wires the search filter. updateAdapter creates the
 * list adapter once, wrapped in a SeparatorAdapter, and afterwards only swaps its data; onResume
 * refreshes it from a copy of data. Tapping a row opens ParkingDetailActivity with the row id.
 */
package com.bridania.master.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ParkingListFragment extends BaseListFragment implements DataSet.DataSetLoader {

    public static final String TAG = ParkingListFragment.class.getSimpleName();
    /**
     * Last full, sorted result of load; reload copies it, and the search filter reads the list
     * bound in onReady.
     */
    public ParkingListFragment.ParkingListData data;
    public SearchView searchView;
    public LinearLayout emptyLayout;
    public Callback callback;
    public ParkingListAdapter adapter;
    public static String mUrl;

    public interface Callback {
        void onClickWeather();
        void onClickTraffic();
    }

    @Override
    public DataSet load() {
        ParkingListFragment.ParkingListData data = new ParkingListFragment.ParkingListData();
        Database db = DatabaseFactory.getAppDatabase();
        ModelCore core = ModelCore.getCore();

        List<Long> maps = ModelQueries.getAllParking(db);

        Model model;
        for (long id : maps) {
            // A parking whose model cannot be built is left out of the list instead of failing the
            // whole load.
            try {
                model = core.requestModel(Model.ModelType.PARKING, id);
                data.parkings.add((Parking) model);
            } catch (Exception e) {
                //model retrieval error, skip
            }
        }

        // Orders by name, ignoring case, under Locale.US, so "apple" sorts before "Birch"; the
        // letter separators rely on this grouping by first letter.
        Collections.sort(data.parkings, new Comparator<Object>() {
            @Override
            public int compare(Object first, Object second) {
                Parking parkingOne = (Parking) first;
                Parking parkingTwo = (Parking) second;
                return parkingOne.getName().toLowerCase(Locale.US).compareTo(parkingTwo.getName().toLowerCase(Locale.US));
            }
        });
        this.data = data;
        return data;
    }

    @Override
    public DataSet reload(DataSet oldData) {
        // Returns a new holder with a copy of the stored list, loading first if nothing is stored
        // yet, so changes to the copy's list do not touch data; oldData is not used.
        ParkingListData data = new ParkingListData();
        if (this.data == null) {
            load();
        }
        data.parkings.clear();
        List<Parking> parkings = this.data.parkings;
        data.parkings.addAll(parkings);
        return data;
    }

    @Override
    public void process(DataSet data, Object callbackData) {
        // no-op
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // callback holds the hosting activity as a Callback, obtained through castActivity.
        callback = castActivity(Callback.class);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_activity, container, false);
    }

    @Override
    public void onListItemClick(final ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), ParkingDetailActivity.class);
        // The row id goes to the detail screen as the parking id.
        intent.putExtra(ParkingDetailActivity.PARKING_ID, id);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        // adapter exists only once onReady has bound data, hence the null check before forwarding
        // the pause.
        if (adapter != null) adapter.onPause();
        super.onPause();
    }

    @Override
    public void onReady(final DataSet result) {
        // Binding is skipped when the fragment has no activity or the loader delivered nothing.
        if (getActivity() == null) {
            return;
        }

        if(result == null){
            return;
        }

        final ParkingListData data = (ParkingListData) result;
        // An empty result shows the empty layout and leaves the search view as the layout set it;
        // any other result shows the search view.
        if (data.parkings.size() == 0){
            emptyLayout.setVisibility(View.VISIBLE);
        }
        else{
            searchView.setVisibility(View.VISIBLE);
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the collapsed search view expands it for typing.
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
                // Filters the bound parkings by case-insensitive substring of the name and keeps
                // their sorted order: "lot" matches "North Lot" and "Lotus Garage". Each change
                // feeds a new holder to the adapter and hides the empty layout, even when nothing
                // matches.
                List<Parking> tempList = new ArrayList<Parking>();
                for(Parking parking : data.parkings){
                    if(parking.getName().toLowerCase().contains(newText.toLowerCase())){
                        tempList.add(parking);
                    }
                }
                ParkingListData tempData = new ParkingListData();
                tempData.parkings = tempList;
                updateAdapter(tempData);
                emptyLayout.setVisibility(View.GONE);
                return false;
            }
        });

        updateAdapter(data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume rebinds the adapter to a fresh copy of data and clears the search text, so
        // the full list is shown again.
        ParkingListData data = (ParkingListData) reload(this.data);
        // adapter is null until the first onReady, so nothing is rebound before then.
        if(adapter != null){
            adapter.onResume();
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }

        if(searchView != null){
            searchView.setQuery("", false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchView = (SearchView) view.findViewById(R.id.search_view);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);

        getListView().setNestedScrollingEnabled(true);
        ListAdapter adapter = getListAdapter() != null ? getListAdapter() : null;
        if(getListAdapter() != null) setListAdapter(null);
        if(adapter != null) setListAdapter(adapter);

        DataSet.DataSetLoader loader = this;
        ModelCore.getCore().requestDataSet("POI2", loader);
    }

    /**
     * Rebinds the adapter to a fresh copy of data; adapter must already exist, so this can only
     * run after the first onReady.
     */
    public void reloadList() {
        final ParkingListData data = (ParkingListData) reload(this.data);
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Data set holding the parkings; the list starts empty and may be replaced whole, as the
     * search filter does.
     */
    public static class ParkingListData implements DataSet {
        public List<Parking> parkings = new ArrayList<Parking>();
    }

    /**
     * The first call creates the adapter, resumes it and installs it inside a SeparatorAdapter
     * with the letter separator factory; later calls only swap the data and notify, keeping the
     * same list adapter.
     */
    public final void updateAdapter(ParkingListFragment.ParkingListData data){
        if (adapter == null) {
            adapter = new ParkingListAdapter(data);
            adapter.onResume();
            List<SeparatorAdapter.SeparatorFactory<Parking>> factories = new ArrayList<>();
            factories.add(new ParkingSeparatorFactory(getActivity()));
            SeparatorAdapter<Parking> sAdapter = new SeparatorAdapter<>(adapter, factories);
            setListAdapter(sAdapter);
        } else {
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    }

}
