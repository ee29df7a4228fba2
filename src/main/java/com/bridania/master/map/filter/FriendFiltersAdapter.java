/*
 * Binds friend filters for the map: each row shows the friend's name and a rounded image, and
 * always uses a checkbox instead of the nested-list arrow. Taps go to friend-specific toggle and
 * click listeners. The class reuses the parent's list, listener and view holder, and only inflates
 * a different row layout.
 */
package com.bridania.master.map.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bridania.master.R;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.util.ImageLoader;

import app.map.filters.FriendFilterClickListener;
import app.map.filters.FriendFilterToggleListener;

import java.util.List;

public class FriendFiltersAdapter extends MapFiltersAdapter {

    public FriendFiltersAdapter(List<MapPinCategoryFilter> pins, OnClickFilterListener listener) {
        super(pins, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull MapFilterHolder holder, int position) {
        MapPinCategoryFilter mapPinCategoryFilter = mMapPinCategoryFilters.get(position);
        holder.name.setText(mapPinCategoryFilter.getName());

        // Unlike the parent, the image is loaded rounded with a friend placeholder, and no colour
        // tint is applied.
        ImageLoader.loadRoundedFitImageWithPlaceholder(holder.iconImageView.getContext(), mapPinCategoryFilter.getImageUrl(),
                holder.iconImageView, R.drawable.maps_friends_placeholder, 2);
        holder.arrowImageView.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(mapPinCategoryFilter.isEnabled());
        // The last row hides its divider, so no line follows the final entry.
        if (position == getItemCount() - 1) {
            holder.horizontalDivider.setVisibility(View.GONE);
        }
        // Row taps and checkbox taps each get a new listener object. Each one receives this
        // adapter, the holder and the row's filter.
        holder.itemView.setOnClickListener(new FriendFilterToggleListener(this, holder, mapPinCategoryFilter));
        holder.checkBox.setOnClickListener(new FriendFilterClickListener(this, mapPinCategoryFilter, holder));
    }

    @NonNull
    @Override
    public MapFilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_filter_item_layout, parent, false);
        return new MapFilterHolder(view);
    }

}
