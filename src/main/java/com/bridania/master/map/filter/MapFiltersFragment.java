package com.bridania.master.map.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.map.savedpins.SavedPinsFragment;
import com.bridania.master.preferences.PreferencesFactory;

import app.map.filters.MapFiltersBackListener;
import app.map.filters.MapFiltersErrorLogger;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's filters: one row per pin category (with a checkbox, or an arrow to its pin types or
 * saved pins), then one row per friend sharing a location.
 */
public class MapFiltersFragment extends Fragment implements MapFiltersAdapter.OnClickFilterListener {

    public static final String MAP_ID = "map_id";

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private MapViewModel mMapViewModel;
    private long mMapId;

    /**
     * The map id travels in the arguments, so a recreated fragment gets it back.
     */
    public static MapFiltersFragment newInstance(long mapId) {
        MapFiltersFragment fragment = new MapFiltersFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_filters_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes arguments are present; newInstance always sets them.
        mMapId = getArguments().getLong(MAP_ID);
        // The view model is scoped to the activity, so it is shared with the map and the other
        // filter screens of that activity.
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);

        Toolbar toolbar = view.findViewById(R.id.filters_toolbar);
        toolbar.setTitle(R.string.map_filters_title);
        toolbar.setNavigationOnClickListener(new MapFiltersBackListener(this));

        RecyclerView categoryList = view.findViewById(R.id.filters_list);
        categoryList.setLayoutManager(new LinearLayoutManager(getContext()));

        // Copies the friends from the view model by index. With no friends, the title and list are
        // hidden.
        List<MapPinCategoryFilter> friends = new ArrayList<>();
        for (int i = 0; i < mMapViewModel.getFriendsMap().size(); i++) {
            friends.add(mMapViewModel.getFriendsMap().valueAt(i));
        }
        TextView friendsTitle = view.findViewById(R.id.friends_title);
        RecyclerView friendList = view.findViewById(R.id.friends_list);
        friendList.setLayoutManager(new LinearLayoutManager(getContext()));
        friendList.setAdapter(new FriendFiltersAdapter(friends, this));
        friendsTitle.setVisibility(friends.isEmpty() ? View.GONE : View.VISIBLE);
        friendList.setVisibility(friends.isEmpty() ? View.GONE : View.VISIBLE);

        // The database is taken on the main thread and captured; the category and type-count
        // queries run on the io scheduler.
        Database database = getDatabase();
        mCompositeDisposable.add(Single.fromCallable(() -> {
            List<MapPinCategoryFilter> categories = mMapViewModel.getMapPinCategories(database, mMapId);
            for (MapPinCategoryFilter category : categories) {
                // POI categories holding more than one pin type open the list of those types
                category.setHasTypes(category.getEntityType() == 0 && mMapViewModel.getMapPinTypeCount(database, mMapId, category.getId()) > 1);
            }
            return categories;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categories -> categoryList.setAdapter(new MapFiltersAdapter(categories, this)), MapFiltersErrorLogger.instance));
    }

    @Override
    public void onDestroyView() {
        // Clearing drops a load still in flight, so its callback cannot set an adapter on a
        // destroyed view. Unlike dispose, clear leaves the container usable for the next view.
        mCompositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    public void onClick(MapPinCategoryFilter filter, CheckBox toggleButton) {
        // Entity 3 (friend) only toggles its pin and keeps no row state. Entity 2 opens the saved
        // pins. A category with types opens its type list. Anything else is a plain toggle.
        if (filter.getEntityType() == 3) {
            mMapViewModel.updateFriendPin(filter.getId(), toggleButton.isChecked());
        } else if (filter.getEntityType() == 2) {
            open(SavedPinsFragment.newInstance(mMapId));
        } else if (filter.hasTypes()) {
            open(MapTypesFragment.newInstance(mMapId, filter.getId(), filter.getName()));
        } else {
            // The row model is updated too, so a rebind shows the new state.
            filter.setEnabled(toggleButton.isChecked());
            mMapViewModel.updateCategory(getDatabase(), filter.getId(), mMapId, toggleButton.isChecked());
        }
    }

    /**
     * Adds the screen over the whole content and puts it on the back stack, so back returns here.
     * This fragment stays underneath.
     */
    private void open(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
        transaction.add(android.R.id.content, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Database of the active app. MapTypesFragment uses it as well.
     */
    static Database getDatabase() {
        return DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
    }
}
