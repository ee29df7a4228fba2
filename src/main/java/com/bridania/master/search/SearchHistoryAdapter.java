/*
 * Lists past search strings; tapping a row passes its string to the OnSearchItemSelectedListener
 * given at construction, such as SearchActivity, which submits it again.
 */
package com.bridania.master.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryHolder> {

    public ArrayList<String> history;
    /**
     * Receives the tapped entry; it is stored as given.
     */
    public OnSearchItemSelectedListener listener;

    public SearchHistoryAdapter(ArrayList<String> history, OnSearchItemSelectedListener listener) {
        this.history = history;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHistoryHolder searchHistoryHolder, int pos) {

        final String entry = history.get(pos);

        searchHistoryHolder.entry.setText(entry);
        // Each bind sets a new listener holding this row's string, so a recycled row reports its
        // current entry.
        searchHistoryHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(entry);
            }
        });
    }

    @NonNull
    @Override
    public SearchHistoryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.search_history_item, viewGroup, false);
        return new SearchHistoryHolder(view);
    }

    public static class SearchHistoryHolder extends RecyclerView.ViewHolder {

        public TextView entry;
        public LinearLayout itemLayout;

        public SearchHistoryHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.item_layout);
            entry = view.findViewById(R.id.entry);
        }
    }
}
