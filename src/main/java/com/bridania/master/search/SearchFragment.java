/*
 * Shows one result type's list as a page of the search tabs. newInstance puts the type in the
 * arguments; the fragment gets the activity-scoped SearchViewModel and observes that type's
 * LiveData list, swapping in a new SearchAdapter each time it changes.
 */
package com.bridania.master.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

import java.util.List;

public class SearchFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public SearchViewModel viewModel;

    /**
     * The type travels in the arguments bundle, so it is still there when the system recreates the
     * fragment.
     */
    public static SearchFragment newInstance(String searchType){
        Bundle args = new Bundle();
        args.putString("type", searchType);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so this page shares the model SearchActivity pushes result lists
        // into.
        viewModel = ViewModelProviders.of(getActivity()).get(SearchViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Expects creation through newInstance, which sets the "type" argument.
        String searchType = getArguments().getString("type");
        recyclerView = view.findViewById(R.id.search_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final Observer<List<SearchResultItem>> resultsProcessedObserver = new Observer<List<SearchResultItem>>() {
            @Override
            public void onChanged(@Nullable final List<SearchResultItem> results) {
                // A new adapter per emission replaces the whole list.
                SearchAdapter adapter = new SearchAdapter(results);
                recyclerView.setAdapter(adapter);
            }
        };

        // Observes with the view's lifecycle owner, so the observer is removed with this view. A
        // type without a case here shows nothing.
        switch(searchType) {
            case SearchDatabaseHelper.ARTIST_TYPE:
                viewModel.getArtistResults().observe(getViewLifecycleOwner(), resultsProcessedObserver);
                break;
            case SearchDatabaseHelper.EVENT_TYPE:
                viewModel.getEventResults().observe(getViewLifecycleOwner(), resultsProcessedObserver);
                break;
            case SearchDatabaseHelper.POI_TYPE:
                viewModel.getPoiResults().observe(getViewLifecycleOwner(), resultsProcessedObserver);
                break;
        }
    }
}
