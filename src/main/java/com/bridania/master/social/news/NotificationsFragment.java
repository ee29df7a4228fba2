/*
 * Shows notification items in a list. onResume asks ModelCore for a data set under TAG, with this
 * fragment as loader. load, which reload also uses, purges the model cache, gets notification ids
 * for the notification feed ids, resolves each to a News model, sorts newest first and marks the
 * feeds read. onReady then creates or updates the NotificationsAdapter and switches the empty view
 * and progress bar. onReady relies on emptyView and progressBar, which onViewCreated looks up.
 */
package com.bridania.master.social.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationsFragment extends BaseListFragment implements DataSet.DataSetLoader {

	public static final String TAG = NotificationsFragment.class.getSimpleName();

	public LinearLayout emptyView;
	public ProgressBar progressBar;
	public NotificationsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.notifications_fragment, container, false);
	}

	@Override
	public void process(DataSet dataSet, Object arg) { }

	@Override
	public DataSet reload(DataSet dataSet) { return this.load(); }

	@Override
	public void onReady(DataSet dataSet) {
		if(getActivity() == null){
			// Probably the user has navigated away from this screen in between data requests.
			return;
		}

		NewsAdapter.NewsDataSet newsDataSet = (NewsAdapter.NewsDataSet) dataSet;
		List<News> list = newsDataSet.list;

		int count = list.size();

		// The adapter is created on the first result only; later results reuse it with the new
		// data and a redraw.
		if (adapter == null) {
			adapter = new NotificationsAdapter(getActivity(), newsDataSet);
			setListAdapter(adapter);
		}
		else {
			adapter.setData((NewsAdapter.NewsDataSet)dataSet);
			adapter.notifyDataSetChanged();
		}

		if (count == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			emptyView. setVisibility(View.GONE);
		}

		progressBar.setVisibility(View.GONE);
	}

	@Override
	public DataSet load() {

		// The cache is purged first so every News model is requested fresh for this list.
		ModelCore.purgeCache();

		ModelCore core = ModelCore.getCore();

		NewsAdapter.NewsDataSet dataSet = new NewsAdapter.NewsDataSet();

		String feedIds = Utils.getNotificationFeedIdsString();

		List<Long> list = ModelQueries.getAllNotifications(feedIds);
		// An id whose model request throws is skipped, so the list can be shorter than the id
		// list.
		for (long id : list) {
			try {
				News news = (News) core.requestModel(Model.ModelType.NEWS, id);
				dataSet.list.add(news);
			} catch (Exception e) { }
		}

        Collections.sort(dataSet.list, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                // Subtracting the first item's date from the second sorts newest first: dates 100
                // and 200 give 200 − 100 = 100, a positive result, so the 200 item goes first.
                return (int) (((News) t1).getCreatedDate() - ((News) o).getCreatedDate());
            }
        });

		// This runs only after the models have been requested and sorted, so the set returned was
		// built before the read flag was set.
		ModelQueries.setAllNotificationsToRead(feedIds);

		return dataSet;
	}

	@Override
	public void onResume() {
		super.onResume();

		ModelCore.getCore().requestDataSet(TAG, this);
		AnalyticsManagerVersion4.trackScreenView(getActivity(), this.getClass());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		emptyView = (LinearLayout) view.findViewById(R.id.empty);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		// The spinner stays visible until onReady hides it.
		progressBar.setVisibility(View.VISIBLE);

		super.onViewCreated(view, savedInstanceState);
	}

}
