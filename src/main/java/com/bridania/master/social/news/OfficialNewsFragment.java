/*
 * Lists official news, meaning stored news whose feed id equals the news feed id for the active
 * app id. onResume requests a data set under TAG, with this fragment as loader. load builds the
 * filtered list sorted newest first, and reload uses it too. Each onReady replaces the
 * NewsAdapter, pausing the old one and resuming the new one. onViewCreated adds a header with a
 * title and today's date to the list, and fills the same fields in the empty view. Tapping a row
 * logs an analytics event, opens NewsDetailActivity and stores an opened flag for that id in
 * shared preferences.
 */
package com.bridania.master.social.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfficialNewsFragment extends BaseListFragment implements DataSet.DataSetLoader {

	public NewsAdapter adapter;
	/**
	 * Also serves as the key under which the data set is requested from ModelCore.
	 */
	final static public String TAG = OfficialNewsFragment.class.getSimpleName();
	final static public String PREFS_NAME = "NEWS_PREFS";
	/**
	 * Prefixed to a news id to form the preference key; id 42 becomes "news_id_42", stored as true
	 * once tapped.
	 */
	final static public String PREFS_KEY = "news_id_";

	public SharedPreferences mPrefs;
	public View header;
	public TextView newsHeaderTitle;
	public TextView newsHeaderDetail;
    public LinearLayout emptyLayout;
	public ProgressBar progressBar;
	/**
	 * Lets onViewCreated skip the spinner when data already arrived, as when the view is rebuilt
	 * after a load.
	 */
	public boolean dataLoaded = false;
	public static final String ARG_EXCLUDE_PUSH = "EXCLUDE_PUSH";


	/**
	 * Getter for the header View
	 */
	public View getHeader() {
		return header;
	}
    
	@Override
	public DataSet load() {

		ModelCore core = ModelCore.getCore();

		NewsAdapter.NewsDataSet dataSet = new NewsAdapter.NewsDataSet();

		List<Long> list = ModelQueries.getAllNews();
	    Long onsiteId  = ModelQueries.getNewsFeedId(PreferencesFactory.getActiveAppPreferences().getAppId());

		for(long id : list) {
			try {
				News newsItem = (News)core.requestModel(Model.ModelType.NEWS, id);
				// The primitive feed id is boxed so equals compares by value with the Long; if
				// onsiteId is null, nothing matches and the list is empty.
				if(Long.valueOf(newsItem.getFeedId()).equals(onsiteId)) {
					dataSet.list.add(newsItem);
				}
			} catch(Exception e) {

			}
		}

        Collections.sort(dataSet.list, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                // Second date minus first sorts newest first: dates 100 and 200 give 100, so the
                // 200 item comes first.
                return (int) (((News) t1).getCreatedDate() - ((News) o).getCreatedDate());
            }
        });

		return dataSet;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header is inflated without a parent and kept so onViewCreated can add it to the list
		// view.
		header = inflater.inflate(R.layout.news_header, null);
		return inflater.inflate(R.layout.news_activity, container, false);
	}

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            // Analytics sit in their own try, so a failed model request or event only prints a
            // trace and the detail screen still opens.
            News news = (News) ModelCore.getCore().requestModel(Model.ModelType.NEWS, id);
            Bundle params = new Bundle();
            params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_news));
            params.putString(getString(R.string.analytics_param_key_name), news.getTitle());
            params.putString(getString(R.string.analytics_param_key_pushid), String.valueOf(news.getId()));

            String eventKey = getString(R.string.analytics_event_readarticle);

            AnalyticsManagerVersion4.trackEvent(getContext(), eventKey, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent launcher = new Intent(getActivity(), NewsDetailActivity.class);
        // The row id from the click is passed as the news id the detail screen loads.
        launcher.putExtra("news_id", id);

        startActivity(launcher);

        // The flag is written after the detail screen is started, and commit writes it before
        // returning.
        mPrefs.edit().putBoolean(PREFS_KEY+id, true).commit();
	}

	@Override
	public void onPause() {
		// Paired with the onResume call made when each adapter is created in onReady.
		if (adapter != null) {
			adapter.onPause();
		}
		super.onPause();
	}

	@Override
	public void onReady(DataSet dataSet) {
		if(getActivity() == null) {
			// Probably the user has navigated away from this screen in between data requests.
			return;
		}

		progressBar.setVisibility(View.GONE);
		// Set here so a later onViewCreated does not show the spinner again.
		dataLoaded  = true;

		NewsAdapter.NewsDataSet newsDataSet = (NewsAdapter.NewsDataSet) dataSet;
		List<News> newsList = newsDataSet.list;
		int count = newsList.size();

		if (count == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
		}

		// The old adapter is paused before being dropped, so each adapter that got onResume also
		// gets onPause.
		if(adapter != null) {
			adapter.onPause();
		}
		adapter = new NewsAdapter(getActivity(), (NewsAdapter.NewsDataSet) dataSet);
		adapter.onResume();
		setListAdapter(adapter);
	}


	@Override
	public void process(DataSet dataSet, Object arg) {

	}

	@Override
	public void onResume() {
		// Redraws existing rows at once while the new data set is requested.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		ModelCore.getCore().requestDataSet(TAG, this);

		super.onResume();
		AnalyticsManagerVersion4.trackScreenView(getActivity(), this.getClass());
	}

	@Override
	public DataSet reload(DataSet dataSet) {
		return this.load();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		if(!dataLoaded){
			progressBar.setVisibility(View.VISIBLE);
		}

		mPrefs = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// The adapter is detached while the header is added and restored afterwards, because older
		// ListView versions only accept header views before an adapter is set.
		ListAdapter previousListAdapter = null;

		if(getListAdapter() != null){
			previousListAdapter = getListAdapter();
			setListAdapter(null);
		}
		String headerTitleText;
		// Without custom overlay text the title gets the postfix string appended after a space.
		if (!PreferencesFactory.getActiveAppPreferences().showCustomNewsOverlayText()) {
			headerTitleText = this.getString(R.string.news_header_title) + " " + this.getString(R.string.news_header_title_postfix);
		}
		else {
			headerTitleText = this.getString(R.string.news_header_title);
		}
		// Current time is passed in seconds, as milliseconds divided by 1000.
		String headerDetailText = Utils.getNewsDate(System.currentTimeMillis() / 1000l);

		newsHeaderTitle = (TextView)getHeader().findViewById(R.id.header_title_text);
		newsHeaderTitle.setText(headerTitleText);
		newsHeaderDetail = (TextView)getHeader().findViewById(R.id.header_detail_text);
		newsHeaderDetail.setText(headerDetailText);
		// Added with null data and not selectable, so the header is not clickable as a row.
		getListView().addHeaderView(getHeader(), null, false);

		// The empty view has its own header fields; they get the same text so an empty screen
		// still shows the title and date, and these fields end up pointing at the empty view's
		// TextViews.
		newsHeaderTitle = (TextView)getListView().getEmptyView().findViewById(R.id.header_title_text);
		newsHeaderTitle.setText(headerTitleText);
		newsHeaderDetail = (TextView)getListView().getEmptyView().findViewById(R.id.header_detail_text);
		newsHeaderDetail.setText(headerDetailText);

		if(previousListAdapter != null){
			setListAdapter(previousListAdapter);
		}
	}

	// Automatic screen tracking is turned off for this screen
	@Override
	public boolean isAutomaticTrackingEnabled() {
		// Turned off because onResume tracks the screen view itself.
		return false;
	}

}
