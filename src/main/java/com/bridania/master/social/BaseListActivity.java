/*
 * Base activity that inflates a layout holding a ListView with id android.R.id.list, forwards item
 * clicks to the abstract onListItemClick, and puts a thin spacer header at the top of the list.
 * The list view only exists after onCreate, so the adapter and empty-view helpers must be called
 * after it.
 */
package com.bridania.master.social;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;

/**
 * Base Activity to be extended for any Activity that needs to include a ListView.
 */
abstract public class BaseListActivity extends AnalyticActivity {

	public final int layoutResId;
	public final int headerHeight;

	/**
	 * The defaults are the base layout and a 5 dp header.
	 */
	public BaseListActivity() {
		this(R.layout.base_list_activity);
	}

	public BaseListActivity(int layoutResId) {
		this(layoutResId, 5);
	}

	public BaseListActivity(int layoutResId, int headerHeight) {
		this.layoutResId = layoutResId;
		this.headerHeight = headerHeight;
	}

	public ListView mListView;

	public abstract void onListItemClick(ListView li, View v, int pos, long id);

	public ListAdapter getListAdapter() {
		return mListView.getAdapter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(layoutResId);
		// Any layout passed in must contain this id, otherwise onCreate throws below.
		mListView = (ListView) findViewById(android.R.id.list);
		if (mListView == null) {
			throw new IllegalStateException("Could not find a view with id android.R.id.list");
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> list, View v, int pos, long id) {
				onListItemClick((ListView) list, v, pos, id);
			}

		});

		// The spacer is 1 px wide and headerHeight dp tall: at density 2.0, 5 dp becomes 10 px.
		// Being a header, it takes position 0, so list item positions reported to onListItemClick
		// start at 1.
		View headerSpacer = new View(this);
		headerSpacer.setLayoutParams(new AbsListView.LayoutParams(1, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, headerHeight, getResources().getDisplayMetrics())));
		mListView.addHeaderView(headerSpacer);
	}

	public void setEmptyView(View view) {
		setEmptyView(view, true);
	}

	/**
	 * With forceAttachToParent the view is first added to the list's parent, which must be a
	 * ViewGroup, so that it can be shown when the adapter is empty.
	 */
	public void setEmptyView(View view, boolean forceAttachToParent) {
		if (forceAttachToParent) {
			ViewGroup p = (ViewGroup) mListView.getParent();
			p.addView(view);
		}
		mListView.setEmptyView(view);
	}

	public void setListAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}
}
