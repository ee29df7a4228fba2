/*
 * Shows the user's past searches for the active app, read from the local search database, and a
 * short list of trending searches fetched from the universal search API. The hosting activity must
 * implement OnSearchItemSelectedListener, and taps on history rows are forwarded to it. onCreate
 * creates the disposable container, onViewCreated wires both lists, fills the history and starts
 * the trending request, and onDestroy disposes any request still running.
 */
package com.bridania.master.search;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;

import app.broadcast.TextHelper;
import app.search.SearchHistoryErrorConsumer;
import app.search.SearchHistoryLoadConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SearchHistoryFragment extends BaseFragment {
    public CompositeDisposable disposables;
    public RecyclerView recentRecyclerView;
    public RecyclerView trendingRecyclerView;
    public LinearLayout recentLayout;
    public LinearLayout trendingLayout;
    public OnSearchItemSelectedListener listener;

    public static final String className = SearchHistoryFragment.class.getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails fast at attach time; the rethrow only adds which activity lacks the
            // interface.
            listener = (OnSearchItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSearchItemSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onViewCreated adds the trending request, and it is the
        // same instance that onDestroy disposes.
        disposables = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_history, container, false);
    }

    @Override
    public void onDestroy() {
        // Cancels a trending request still in flight so its consumers do not run after the
        // fragment is gone.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recentLayout = view.findViewById(R.id.recent_layout);
        trendingLayout = view.findViewById(R.id.trending_layout);
        recentRecyclerView = view.findViewById(R.id.recent_recycler_view);
        trendingRecyclerView = view.findViewById(R.id.trending_recycler_view);

        recentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        trendingRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Both sections start hidden; updateHistory reveals the recent one only when rows exist,
        // and nothing in this class shows the trending section.
        recentLayout.setVisibility(View.GONE);
        trendingLayout.setVisibility(View.GONE);

        updateHistory();

        String universalSearchApiUrl = PreferencesFactory.getActiveAppPreferences().getUniversalSearchApiUrl();

        // The trending request is skipped when no search API URL is configured, whether null or
        // empty, so the trending section stays hidden.
        if (universalSearchApiUrl != null && !universalSearchApiUrl.isEmpty()) {
            // The popular endpoint with limit=3 is appended to the configured base URL.
            String trendingUrl = TextHelper.concatStrings(universalSearchApiUrl, "popular?limit=3");

            // The call runs on a new thread, while both the result and error consumers run on the
            // main thread and receive this fragment.
            Disposable trendingSubscribe = FestApiClient.getInstance().getService().getTrendingSearches(trendingUrl)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SearchHistoryLoadConsumer(this), new SearchHistoryErrorConsumer(this));

            // Kept so that onDestroy can cancel it.
            disposables.add(trendingSubscribe);
        }
    }

    /**
     * Rebuilds the recent list from the database on each call, so it can be called again to
     * refresh.
     */
    public void updateHistory() {
        SearchDatabaseHelper dbHelper = new SearchDatabaseHelper(getContext());
        // History is scoped to the active app id, and only column 0 of each row is used as the
        // history text.
        Cursor cursorResults = dbHelper.getSearchHistory(PreferencesFactory.getGlobalPreferences().getActiveAppId());
        ArrayList<String> searchHistoryList = new ArrayList<>();

        if (cursorResults != null) {
            try {
                if (cursorResults.moveToFirst()) {
                    do {
                        String history = cursorResults.getString(0);
                        searchHistoryList.add(history);

                    } while (cursorResults.moveToNext());
                }
            } finally {
                // Closed in finally so the cursor is released even if reading a row throws.
                cursorResults.close();
            }
        }

        // With an empty list the section is hidden, and any adapter set earlier stays attached but
        // out of view.
        if (searchHistoryList.size() > 0) {
            recentLayout.setVisibility(View.VISIBLE);
            SearchHistoryAdapter recentHistoryAdapter = new SearchHistoryAdapter(searchHistoryList, new OnSearchItemSelectedListener() {
                @Override
                public void onItemSelected(String historyItem) {
                    // Forwards the tapped term to the host activity captured in onAttach.
                    listener.onItemSelected(historyItem);
                }
            });
            recentRecyclerView.setAdapter(recentHistoryAdapter);
        } else {
            recentLayout.setVisibility(View.GONE);
        }
    }
}
