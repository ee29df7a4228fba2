/*
 * Shows the menu items of one map pin category as a list sorted either by name or by sub-type,
 * switched through an action bar spinner. onViewCreated reads the category id from the arguments
 * and asks the model core for a data set with this fragment as its loader. load builds both sorted
 * lists from the database and the model core. onReady wraps each list in a SeparatorAdapter with
 * its own header factory and shows the one that matches sortOrder. A row click maps the position
 * through the adapter chosen by sortOrder and passes the item's map pin id to the host activity's
 * Callback.
 */
package com.bridania.master.retail.menuitem;

import android.app.Activity;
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

import androidx.core.view.MenuItemCompat;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarArraySpinnerAdapter;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.SubTypes;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Contains a list of items, sorted either by alphabet
 * or by sub-type (category). Has a spinner to switch
 * back and forth between each sort order.
 */
public class MenuItemFragment extends BaseListFragment implements DataSet.DataSetLoader {

	public static final String ARG_MAP_PIN_CATEGORY = "arg_map_pin_category_id";
	@SuppressWarnings("unused")
	public static final String TAG = MenuItemFragment.class.getSimpleName();

	/**
	 * Taken from the host activity in onAttach. It receives the map pin id of a clicked item.
	 */
	public Callback callback;

	public SeparatorAdapter<MapPinItems> alphabeticalAdapter;
	public SeparatorAdapter<MapPinItems> typeAdapter;
	/**
	 * Remembered across data set loads, so onReady keeps showing the order the user last picked.
	 */
	public SortOrder sortOrder;
	public long categoryId;

	/**
	 * The category id travels in the arguments bundle, so it can be read again in onViewCreated.
	 */
	public static MenuItemFragment newInstance(long mapPinCategoryId) {
		MenuItemFragment fragment = new MenuItemFragment();

		Bundle arguments = new Bundle();
		arguments.putLong(ARG_MAP_PIN_CATEGORY, mapPinCategoryId);
		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.callback = castActivity(Callback.class);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// the spinner for sort order
		inflater.inflate(R.menu.spinner_menu, menu);

		Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.menu_spinner));

		ViewUtils.setSpinnerColor(spinner, getResources());

		String[] array = getResources().getStringArray(R.array.sort_entries);

		int[] array2;
		{
			// Each sort_values entry is read as a resource id, with 0 for an entry that has none.
			// recycle releases the TypedArray once the ids are copied out.
			TypedArray ta = getResources().obtainTypedArray(R.array.sort_values);
			int arrayLen = ta.length();
			array2 = new int[arrayLen];

			for (int i = 0; i < arrayLen; ++i) {
				array2[i] = ta.getResourceId(i, 0);
			}

			ta.recycle();
		}

		// onItemSelected compares the selected id with R.id values. That depends on this adapter
		// reporting the sort_values resource ids as item ids.
		ActionBarArraySpinnerAdapter adapter = new ActionBarArraySpinnerAdapter(array, array2);

		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Sort Menu Items based on selected Sort By Option
				if (id == R.id.sort_by_name) { // Alphabetical Sort Selected
					sortOrder = SortOrder.ALPHABETICAL;
					setListAdapter(alphabeticalAdapter);
				} else if (id == R.id.sort_by_type) { // Sort By Category selected
					sortOrder = SortOrder.TYPE;
					setListAdapter(typeAdapter);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// No Implementation needed
			}

		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.poi_activity, container, false);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The position counts rows of the separator adapter, headers included, so the item has to
		// come from the adapter that is on screen. The null check skips rows for which that
		// adapter returns no item.
		MapPinItems item = sortOrder == SortOrder.ALPHABETICAL ?
				(MapPinItems) alphabeticalAdapter.getItem(position) :
				(MapPinItems) typeAdapter.getItem(position);

		if (item != null) {
			callback.onMenuItemClick(item.getMapPinId());
		}
	}

	@Override
	public void onReady(DataSet set) {
		// A null set leaves the current list adapter in place.
		if (set == null) {
			return;
		}

		// Each call builds new row adapters and separator adapters from the new lists and replaces
		// the old ones in the fields.
		MenuItemDataSet dataSet = (MenuItemDataSet) set;

		// List by Name
		MenuItemAdapter alphabeticalListAdapter = new MenuItemAdapter(dataSet.itemAZList, getActivity());

		// List by Type
		MenuItemAdapter typeListAdapter = new MenuItemAdapter(dataSet.itemTypeList, getActivity());

		// Initialize separator factory lists
		List<SeparatorAdapter.SeparatorFactory<MapPinItems>> alphabeticalFactories = new ArrayList<>();
		List<SeparatorAdapter.SeparatorFactory<MapPinItems>> typeFactories = new ArrayList<>();

		// Build alphabetical adapter
		alphabeticalFactories.add(new MenuItemNameSeparatorFactory(getActivity()));
		List<SeparatorAdapter.SeparatorFactory<MapPinItems>> nameSeparators = alphabeticalFactories;
		alphabeticalAdapter = new SeparatorAdapter<>(alphabeticalListAdapter, nameSeparators);

		// Build type adapter
		typeFactories.add(new MenuItemTypeSeparatorFactory(getActivity()));
		List<SeparatorAdapter.SeparatorFactory<MapPinItems>> typeSeparators = typeFactories;
		typeAdapter = new SeparatorAdapter<>(typeListAdapter, typeSeparators);

		// Default List View state is sorted alphabetically
		if (sortOrder == SortOrder.TYPE) {
			setListAdapter(typeAdapter);
		} else {
			setListAdapter(alphabeticalAdapter);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setHasOptionsMenu(true);

        // categoryId has to be set before requestDataSet, because load reads it to pick the items.
        categoryId = BundleChecker.getExtraOrThrow(ARG_MAP_PIN_CATEGORY, Long.class, getArguments()).longValue();

		ModelCore core = ModelCore.getCore();

		core.requestDataSet("MenuFragment", this);
	}

	@Override
	public DataSet load() {

		// Items whose model request throws are skipped, so they appear in neither list.
		ModelCore core = ModelCore.getCore();
		Database db = DatabaseFactory.getAppDatabase();
		MenuItemDataSet dataSet = new MenuItemDataSet();

		List<Long> poiIds = ModelQueries.getMapPinItemsFromMapPinCategory(db, categoryId);
		List<SubTypes> subTypeList = ModelQueries.getAllSubTypes(db);
		// Indexes the sub-types by id, so each item's sub-type ids can be resolved without another
		// query.
		Map<Long, SubTypes> subTypeById = new HashMap<Long, SubTypes>(subTypeList.size());

		for (SubTypes subType : subTypeList) {
			subTypeById.put(subType.getId(), subType);
		}

		for (long poiId : poiIds) {

			MapPinItems item;

			try {
				item = (MapPinItems) core.requestModel(Model.ModelType.MAP_PIN_ITEM, poiId);
			} catch (Exception e) {
				continue;
			}

			// The LinkedHashSet drops repeated sub-type ids and keeps their first-seen order. For
			// example, [3, 1, 3] becomes [3, 1], which yields two copies of the item in the type
			// list.
			List<Long> subTypeIds = new ArrayList<>(new LinkedHashSet<>(ModelQueries.getAllSubTypeIdsForPoiId(db, item.getMapPinId())));

			// A copy of the item is added once per sub-type, each holding its own subType; an item
			// with no sub-types is left out of the type list.
			for (Long subTypeId : subTypeIds) {
				dataSet.itemTypeList.add(item.withSubType(subTypeById.get(subTypeId)));
			}

			dataSet.itemAZList.add(item);
		}

		// Titles are compared in lower case under Locale.US, so "apple" sorts before "Banana".
		Collections.sort(dataSet.itemAZList, new Comparator<MapPinItems>() {
			@Override
			public int compare(MapPinItems lhs, MapPinItems rhs) {
				return lhs.getTitle().toLowerCase(Locale.US).compareTo(rhs.getTitle().toLowerCase(Locale.US));
			}
		});

		// Sorts by sub-type name, then by title, both in lower case. For example, (Drinks, Tea),
		// (Food, Bun), (Drinks, Coffee) becomes Drinks/Coffee, Drinks/Tea, Food/Bun. Keeping each
		// sub-type together lets the type separator factory emit one header per sub-type.
		Collections.sort(dataSet.itemTypeList, new Comparator<MapPinItems>() {
			@Override
			public int compare(MapPinItems lhs, MapPinItems rhs) {
				int compared = lhs.subType.getName().toLowerCase(Locale.US).compareTo(rhs.subType.getName().toLowerCase(Locale.US));

				if (compared == 0) {
					compared = lhs.getTitle().toLowerCase(Locale.US).compareTo(rhs.getTitle().toLowerCase(Locale.US));
				}

				return compared;
			}
		});

		return dataSet;
	}

	@Override
	public DataSet reload(DataSet currentDataSet) {
		// Ignores the current set and rebuilds both lists from scratch.
		return load();
	}

	@Override
	public void process(DataSet resource, Object extras) {

	}

	public class MenuItemDataSet implements DataSet {
		/**
		 * Each item appears here once, and in itemTypeList once per distinct sub-type.
		 */
		public ArrayList<MapPinItems> itemAZList = new ArrayList<>();
		public ArrayList<MapPinItems> itemTypeList = new ArrayList<>();
	}

	public interface Callback {
		void onMenuItemClick(long poiId);
	}

	public static enum SortOrder {
		ALPHABETICAL, TYPE
	}
}
