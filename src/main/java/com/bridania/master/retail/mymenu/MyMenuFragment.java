/*
 * Shows the user's saved menu items and places as one list, split into a "to try" filter and a
 * "tried" filter that the user picks from an action-bar spinner. reload reads the saved and tried
 * ids from the user database and removes tried ids from the to-try lists. It then keeps only ids
 * that the app database still holds, turns each into a MyMenuListItem row and sorts the rows by
 * lowercase title. onReady wraps that data set in a MyMenuListItemAdapter, whose review callbacks
 * open the dialog for viewing or writing a review. The spinner listener and reload share
 * filterMode: it is -1 after onCreate, becomes the to-try id in onViewCreated, and each change
 * requests a new data set.
 */
package com.bridania.master.retail.mymenu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarArraySpinnerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.POISaved;
import com.bridania.master.userdb.UserPOI;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MyMenuFragment extends BaseListFragment implements DataSet.DataSetLoader, ReviewDialogFragment.Callback, ReviewPOIDialogFragment.Callback {

    public static final String TAG = MyMenuFragment.class.getSimpleName();
    public static final int REVIEW_MENU_ITEM = 1;
    /**
     * Spinner selections are matched against these resource ids, and the same ids are the values
     * that filterMode holds.
     */
    public static final int toTryFilterId = R.id.my_menu_to_try;
    public static final int triedFilterId = R.id.my_menu_tried;

    public MyMenuListItemAdapter adapter;
    public Callback callback;
    /**
     * -1 means no filter has been chosen yet. reload returns an empty list for any value other
     * than the two filter ids.
     */
    public int filterMode;

    public FestImageView emptyImage;
    public FestTextView emptyTitle;
    public TextView emptyText;

    /**
     * reload ignores its argument, so passing null still rebuilds the whole list from both
     * databases.
     */
    @Override
    public DataSet load() {
        return reload(null);
    }

    public enum MyMenuType {
        POI, MENU_ITEM
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onClick uses the host activity's callback when the user taps the empty-state image.
        callback = castActivity(Callback.class);
    }

    @Override
    public void onClick(View v) {
        // A tap on the empty image asks the host to switch to the menu item tab, and super.onClick
        // still runs afterwards for every view.
        if (v.getId() == emptyImage.getId()) {
            callback.onClickGoToMenuItemTab();
        }

        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateOptionsMenu is only called because of this line, and that call is what adds the
        // filter spinner.
        setHasOptionsMenu(true);
        // Resetting to -1 on each onCreate lets onViewCreated pick the default filter. A view that
        // is rebuilt without a new onCreate keeps the filter the user last chose.
        filterMode = -1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.spinner_menu, menu);

        Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.menu_spinner));

        ViewUtils.setSpinnerColor(spinner, getResources());

        // Labels and ids line up by index: entry i is shown for the resource id at values[i].
        // getResourceId returns 0 for any slot that is not a resource.
        String[] entries =  getResources().getStringArray(R.array.my_menu_spinner_entries);
        TypedArray ta = getResources().obtainTypedArray(R.array.my_menu_spinner_values);
        int[] values = new int[ta.length()];

        for (int i = 0; i < values.length; i++) {
            values[i] = ta.getResourceId(i, 0);
        }

        // A TypedArray must be recycled once it has been read. The ids are copied into values
        // first, so the adapter never touches the recycled array.
        ta.recycle();

        // The listener compares the selected item's id with the filter ids, so values must contain
        // R.id.my_menu_to_try and R.id.my_menu_tried.
        spinner.setAdapter(new ActionBarArraySpinnerAdapter(entries, values));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // A new data set is requested only when the mode actually changes. Choosing the
                // current filter again only resets the empty-state image and texts.
                if (id == toTryFilterId) {
                    if (filterMode != toTryFilterId) {
                        filterMode = toTryFilterId;
                        ModelCore.getCore().requestDataSet(TAG, MyMenuFragment.this);
                    }
                    emptyImage.setImageResource(R.drawable.plus_ic_large);
                    emptyTitle.setText(R.string.my_menu_to_try_empty_title);
                    emptyText.setText(R.string.my_menu_to_try_empty_detail_text);
                } else if (id == triedFilterId) {
                    if (filterMode != triedFilterId) {
                        filterMode = triedFilterId;
                        ModelCore.getCore().requestDataSet(TAG, MyMenuFragment.this);
                    }
                    // The empty-state views are filled in onViewCreated, so a selection made
                    // before the view exists would reach null fields.
                    emptyImage.setImageResource(R.drawable.pencil_ic_large);
                    emptyTitle.setText(R.string.my_menu_tried_empty_title);
                    emptyText.setText(R.string.my_menu_tried_empty_detail_text);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_menu_activity, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row id passed in is MyMenuListItem.getId, as returned by the adapter's getItemId.
        MyMenuListItem item = adapter.getItem(position);

        Class poiDetailActivity = null;

        // A map pin item row has to be resolved to its parent POI id before the detail screen
        // opens. If that lookup fails, the click does nothing.
        if (item.getModelType() == Model.ModelType.MAP_PIN_ITEM) {
            MapPinItems mapPinItem;
            Long poiId;

            try {
                mapPinItem = (MapPinItems) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_ITEM, id);
                poiId = mapPinItem.getMapPinId();
            }
            catch (Exception e) {
                return;
            }

            poiDetailActivity = LaunchManager.getPOIDetailClass(getActivity());

            Intent poiDetailIntent = new Intent(getActivity(), poiDetailActivity);
            poiDetailIntent.putExtra("poi_id", poiId);
            startActivity(poiDetailIntent);
        } else {
            // Every other model type passes the row id straight through as the POI id.
            poiDetailActivity = LaunchManager.getPOIDetailClass(getActivity());
            Intent poiDetailIntent = new Intent(getActivity(), poiDetailActivity);
            poiDetailIntent.putExtra("poi_id", id);
            startActivity(poiDetailIntent);
        }
    }

    @Override
    public void onReady(DataSet data) {
        // The cast holds for data sets built by reload, which always returns a
        // MyMenuListItemDataSet.
        MyMenuListItemDataSet d = (MyMenuListItemDataSet)data;
        // Each call builds a new adapter, so the list shows exactly the rows in this data set.
        adapter = new MyMenuListItemAdapter(d, new MenuReviewCallback() {

            @Override
            public void onClickViewReview(long id, Model.ModelType type) {
             // display alert dialog to user
                ViewMyReviewDialog
                        .newInstance(id, type)
                        .show(MyMenuFragment.this.getFragmentManager(), null);
            }

            @Override
            public void onClickWriteReview(long id, Model.ModelType type) {

                // Menu items and map pin items are both looked up as MAP_PIN_ITEM. If the lookup
                // fails, no dialog is shown.
                if (type == Model.ModelType.MENU_ITEM || type == Model.ModelType.MAP_PIN_ITEM) {
                    MapPinItems mpi;
                    
                    try{
                        mpi = (MapPinItems) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_ITEM, id);
                    }catch(Exception e){
                        return;
                    }
                    
                    // This fragment is passed as the callback, so onSubmitReview runs after a menu
                    // item review is submitted.
                    ReviewDialogFragment
                        .newMenuItemInstance(mpi, MyMenuFragment.this)
                        .show(MyMenuFragment.this.getFragmentManager(), null)
                    ;
                } else if (type == Model.ModelType.POI) {
                    POI poi;

                    try {
                        poi = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, id);
                    } catch (Exception e) {
                        return;
                    }

                    // This fragment is passed as the callback, so onSubmitPOIReview runs after a
                    // place review is submitted.
                    ReviewPOIDialogFragment
                            .newInstance(id, poi.getName(), MyMenuFragment.this)
                            .show(MyMenuFragment.this.getFragmentManager(), null);

                }
            }
        });

        setListAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting data on every resume picks up saved or tried changes made on other screens.
        ModelCore.getCore().requestDataSet(TAG, this);

        AnalyticsManagerVersion4.trackScreenView(getActivity(), getClass());
    }

    @Override
    public void onSubmitPOIReview(long id) {
        POISaved p = new POISaved(id);
        if (!p.isTried()) {
            p.toggleTried();
        }

        onReady(load());
    }

    @Override
    public void onSubmitReview(long id) {
        // Same flow as onSubmitPOIReview, applied to a map pin item's saved state.
        MapPinItemSaved mapSaved = new MapPinItemSaved(id);
        if (!mapSaved.isTried()) {
            mapSaved.toggleTried();
        }

        onReady(load());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This only replaces the unset marker, so a rebuilt view keeps the filter the user already
        // chose.
        if (filterMode == -1) {
            filterMode = toTryFilterId;
        }

        // These views are found through the activity's view hierarchy, not through the view passed
        // in.
        emptyImage = (FestImageView) getActivity().findViewById(R.id.my_menu_empty_img);
        emptyTitle = (FestTextView) getActivity().findViewById(R.id.my_menu_empty_title);
        emptyText = (TextView) getActivity().findViewById(R.id.my_menu_empty_text);

        // Registering the image sends its taps to onClick.
        registerForClickListener(new View[] { emptyImage });
    }

    @Override
    public DataSet reload(DataSet previousData) {
        Database userDB = DatabaseFactory.getUserDatabase();

        List<Long> menuItems = MapPinItemSaved.getMenuMapPins(userDB);
        List<Long> triedItems = MapPinItemSaved.getTriedMapPins(userDB);
        List<Long> menuPois = POISaved.getMenuPOIs(userDB);
        List<Long> triedPois = POISaved.getTriedPOIs(userDB);
        List<MyMenuListItem> listItems;
        Database appDb = DatabaseFactory.getAppDatabase();
        List<Long> allMapPinItems = ModelQueries.getAllMapPinItemIds(appDb);
        List<Long> allPois = ModelQueries.getAllPOIIds(appDb);

        // Because id is a Long, this calls List.remove(Object), which removes by value, not by
        // index. For example, menuItems [3, 5, 7] with triedItems [5] becomes [3, 7], so no id is
        // listed under both filters.
        for (Long id : triedItems) {
            if (menuItems.contains(id)) {
                menuItems.remove(id);
            }
        }

        for (Long id : triedPois) {
            if (menuPois.contains(id)) {
                menuPois.remove(id);
            }
        }

        listItems = new ArrayList<>();

        // Titles are lowercased with Locale.US, so the order ignores case: "apple pie" sorts
        // before "Burger".
        Comparator<MyMenuListItem> myMenuListItemComparator = new Comparator<MyMenuListItem>() {
            @Override
            public int compare(MyMenuListItem lhs, MyMenuListItem rhs) {
                return (lhs.getTitle().toLowerCase(Locale.US).compareTo(rhs.getTitle().toLowerCase(Locale.US)));
            }

        };
        // An id that the app database no longer holds is skipped. Each map pin row also loads its
        // POI, whose name becomes the row's location. Any exception drops only that one row.
        if (filterMode == toTryFilterId) {
            for (Long mapPinId : menuItems) {
                if (allMapPinItems.contains(mapPinId)) {
                    try {
                        MapPinItems item = (MapPinItems) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_ITEM, mapPinId);
                        POI p = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, item.getMapPinId());

                        MyMenuListItem newItem = new MyMenuListItem(item, p);

                        listItems.add(newItem);
                    } catch (Exception e) {
                     // item wasn't returned by the request model
                    }
                }
            }

            // Saved places become rows of their own; their location comes from the POI itself.
            for (Long id : menuPois) {
                if (allPois.contains(id)) {
                    try {
                        POI p = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, id);
                        MyMenuListItem newItem = new MyMenuListItem(p);

                        listItems.add(newItem);
                    } catch (Exception e) {
                        // The item wasn't returned by request model
                    }
                }
            }
        }
        else if (filterMode == triedFilterId) {
            // Same construction as the to-try branch, using the tried ids, which were left
            // untouched by the removal loops above.
            for (Long mapPinId : triedItems) {
                if (allMapPinItems.contains(mapPinId)) {
                    try {
                        MapPinItems item = (MapPinItems) ModelCore.getCore().requestModel(Model.ModelType.MAP_PIN_ITEM, mapPinId);
                        POI p = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, item.getMapPinId());

                        MyMenuListItem newItem = new MyMenuListItem(item, p);

                        listItems.add(newItem);
                    } catch (Exception e) {
                     // The item wasn't returned by request model
                    }
                }
            }

            for (Long id : triedPois) {
                if (allPois.contains(id)) {
                    try {
                        POI p = (POI) ModelCore.getCore().requestModel(Model.ModelType.POI, id);
                        MyMenuListItem newItem = new MyMenuListItem(p);

                        listItems.add(newItem);
                    } catch (Exception e) {
                     // item was not provided by request model
                    }
                }
            }
        }

        // Map pin rows and POI rows are sorted together into one alphabetical list.
        Collections.sort(listItems, myMenuListItemComparator);

        return MyMenuListItemDataSet.makeFromMyMenuListItems(listItems);
    }

    /**
     * The adapter calls these from each row's button, passing the row's id and model type.
     */
    public interface MenuReviewCallback {
        void onClickViewReview(long id, Model.ModelType model);
        void onClickWriteReview(long id, Model.ModelType model);
    }

    public interface Callback {
        void onClickGoToMenuItemTab();
    }

    /**
     * Copies model values and saved-state flags when it is built. Later changes appear only after
     * reload runs again.
     */
    public class MyMenuListItem {
        public Model.ModelType modelType;
        public UserPOI userPOI;
        public Long id;
        public double price;
        public long triedTime;
        public String title;
        public String imgUrl;
        public double averageRating;
        public String location;
        public int reviewCount;
        public boolean dirty;
        public boolean tried;
        public boolean userMenu;

        /**
         * The title, price and rating come from the map pin item, and the location from its POI.
         * Saved state is read through MapPinItemSaved.
         */
        public MyMenuListItem(MapPinItems item, POI poi) {
            this.id = item.getId();
            this.modelType = item.getModelType();
            this.userPOI = new MapPinItemSaved(id);
            this.price = item.getMenuItemPrice();
            this.title = item.getTitle();
            this.location = poi.getName();
            this.imgUrl = item.getListViewImageUrl();
            this.averageRating = item.getAverageRating();
            // The review count is narrowed to int.
            this.reviewCount = (int) item.getNumberOfReviews();
            this.triedTime = userPOI.getTriedTime();
            this.dirty = userPOI.isDirty();
            this.tried = userPOI.isTried();
            this.userMenu = userPOI.isUserMenu();
        }

        /**
         * price is never set here, so it stays 0, and a 0 price makes the adapter hide the price
         * row.
         */
        public MyMenuListItem(POI poi) {
            this.id = poi.getId();
            this.modelType = poi.getModelType();
            this.userPOI = new POISaved(id);
            this.title = poi.getName();
            this.location = poi.getLocation();
            this.imgUrl = poi.getListViewImageUrl();
            this.averageRating = poi.getAverageRating();
            this.reviewCount = poi.getReviewCount();
            this.triedTime = userPOI.getTriedTime();
            this.dirty = userPOI.isDirty();
            this.tried = userPOI.isTried();
            this.userMenu = userPOI.isUserMenu();
        }

        public double getAverageRating() {
            return averageRating;
        }

        public Long getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getLocation() {
            return location;
        }

        public Model.ModelType getModelType() {
            return modelType;
        }

        public double getPrice() {
            return price;
        }

        public int getReviewCount() {
            return reviewCount;
        }

        public String getTitle() {
            return title;
        }

        public long getTriedTime() {
            return triedTime;
        }

        public UserPOI getUserPOI() {
            return userPOI;
        }

        public boolean isDirty() {
            return dirty;
        }

        public boolean isTried() {
            return tried;
        }

        public boolean isUserMenu() {
            return userMenu;
        }

    }

    @Override
    public void process(DataSet data, Object extras) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser == true) {
            ModelCore.getCore().requestDataSet(TAG, this);
        }
    }
}
