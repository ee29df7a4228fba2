package com.bridania.master.map.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.model.POI;
import com.bridania.master.model.Searchable;
import com.bridania.master.search.SearchResultItem;
import com.bridania.master.util.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The POIs and stages on the map whose name holds the query. A tap posts MapEntitySelected,
 * which the map fragment turns into a tap on that pin.
 */
public class MapSearchAdapter extends RecyclerView.Adapter<MapSearchAdapter.ResultHolder> {

    /**
     * Held as given, not copied, and never modified here.
     */
    private final List<Searchable> mAll;
    /**
     * Starts with every item, including unnamed ones, until the first filter call.
     */
    private final List<Searchable> mShown = new ArrayList<>();

    public MapSearchAdapter(List<Searchable> items) {
        mAll = items;
        mShown.addAll(items);
    }

    /**
     * This is a case-insensitive substring match in the default locale. An empty query matches
     * every item with a name. Items with a null name never match, so they drop out after the first
     * filter.
     */
    public void filter(String query) {
        String needle = query.toLowerCase(Locale.getDefault());
        mShown.clear();
        for (Searchable item : mAll) {
            if (item.getName() != null && item.getName().toLowerCase(Locale.getDefault()).contains(needle)) {
                mShown.add(item);
            }
        }
        // The result set can change arbitrarily, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.map_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ResultHolder holder, int position) {
        Searchable item = mShown.get(position);
        holder.name.setText(item.getName());
        ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), item.getListViewImageUrl(), holder.image, R.drawable.map_list_placeholder);
        // The tap posts on the default EventBus; whoever acts on it must be registered there.
        holder.itemView.setOnClickListener(view -> EventBus.getDefault().post(new MapEntitySelected(new MapSearchResult(item))));
    }

    @Override
    public int getItemCount() {
        return mShown.size();
    }

    public static class ResultHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView name;

        public ResultHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.map_search_image);
            name = itemView.findViewById(R.id.map_search_name);
        }
    }

    /**
     * Posted when a search result is tapped.
     */
    public static class MapEntitySelected {
        public final SearchResultItem searchResultItem;

        public MapEntitySelected(SearchResultItem searchResultItem) {
            this.searchResultItem = searchResultItem;
        }
    }

    /**
     * A POI or stage as a search result, typed "POI" or "STAGE" as the map's marker keys expect.
     */
    static class MapSearchResult implements SearchResultItem {
        private final Searchable mItem;

        MapSearchResult(Searchable item) {
            mItem = item;
        }

        @Override
        public String getKey() {
            // The key is the name, not the id; getEntityId carries the id.
            return mItem.getName();
        }

        @Override
        public String getType() {
            // Anything that is not a POI is typed STAGE.
            return mItem instanceof POI ? "POI" : "STAGE";
        }

        @Override
        public String getImage() {
            return mItem.getListViewImageUrl();
        }

        @Override
        public String getWords() {
            return mItem.getDescription();
        }

        @Override
        public long getEntityId() {
            return mItem.getId();
        }
    }
}
