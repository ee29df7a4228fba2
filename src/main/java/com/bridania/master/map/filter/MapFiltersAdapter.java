/*
 * Binds a list of map pin category filters to rows. Each row shows an icon, a name, and either a
 * checkbox or an arrow leading to a nested list. The constructor fills the list and click
 * listener, which are public fields. Each bind hands the adapter, holder and filter to newly made
 * toggle and click listeners. FriendFiltersAdapter extends this class and replaces the binding and
 * the row layout.
 */
package com.bridania.master.map.filter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.util.ImageLoader;

import app.broadcast.TextHelper;
import app.map.filters.MapFilterClickListener;
import app.map.filters.MapFilterToggleListener;

import java.util.List;

public class MapFiltersAdapter extends RecyclerView.Adapter<MapFiltersAdapter.MapFilterHolder> {
    /**
     * Read by position in onBindViewHolder and sized in getItemCount; the constructor stores the
     * caller's list reference as given.
     */
    public List<MapPinCategoryFilter> mMapPinCategoryFilters;
    /**
     * Stored here; the binding code in this class never calls it.
     */
    public OnClickFilterListener mOnClickFilterListener;

    public MapFiltersAdapter(List<MapPinCategoryFilter> pins, OnClickFilterListener listener) {
        mMapPinCategoryFilters = pins;
        mOnClickFilterListener = listener;
    }

    @Override
    public int getItemCount() {
        return mMapPinCategoryFilters.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MapFilterHolder holder, int position) {
        MapPinCategoryFilter mapPinCategoryFilter = mMapPinCategoryFilters.get(position);
        holder.name.setText(mapPinCategoryFilter.getName());

        // The icon loads from the filter's URL, with a placeholder shown until it arrives.
        ImageLoader.loadImageWithPlaceholder(holder.iconImageView.getContext(), mapPinCategoryFilter.getImageUrl(),
                holder.iconImageView, R.drawable.parking_full);

        // this shall handle whether or not we have a color or not
        String color = mapPinCategoryFilter.getColor();
        // A null or empty colour leaves the icon untinted. A colour without '#' gets one, so
        // "FF8800" becomes "#FF8800", while "#FF8800" is parsed as given.
        if(color != null && !color.isEmpty()) {
            if(!color.startsWith("#")) {
                color = TextHelper.concatStrings("#", color);
            }

            // SRC_ATOP paints the colour only over the icon's non-transparent pixels.
            holder.iconImageView.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
        }

        // Filters with sub-types, or with entity type 2, get the arrow instead of a checkbox; all
        // others show a checkbox reflecting isEnabled.
        if (mapPinCategoryFilter.hasTypes() || mapPinCategoryFilter.getEntityType() == 2) {
            // if we have types, hide checkbox and show nested layout button
            holder.checkBox.setVisibility(View.GONE);
            holder.arrowImageView.setVisibility(View.VISIBLE);
        } else {
            // if we don't have types, hide nested layout button and show checkbox
            holder.arrowImageView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(mapPinCategoryFilter.isEnabled());
        }

        // The last row hides its divider, so no line follows the final entry.
        if (position == getItemCount() - 1) {
            holder.horizontalDivider.setVisibility(View.GONE);
        }

        // Row taps and checkbox taps each get a new listener object, built from this adapter, the
        // holder and the row's filter.
        holder.itemView.setOnClickListener(new MapFilterToggleListener(this, holder, mapPinCategoryFilter));
        holder.checkBox.setOnClickListener(new MapFilterClickListener(this, mapPinCategoryFilter, holder));
    }

    @NonNull
    @Override
    public MapFilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_filter_item_layout, parent, false);
        return new MapFilterHolder(view);
    }


    /**
     * Looks up the row's child views once per inflated row. Both adapters' row layouts are
     * searched by these same ids, which lets FriendFiltersAdapter share this holder.
     */
    public static class MapFilterHolder extends RecyclerView.ViewHolder {
        public ImageView iconImageView;
        public TextView name;
        public CheckBox checkBox;
        public ImageView arrowImageView;
        public View horizontalDivider;

        public MapFilterHolder(View itemView) {
            super(itemView);
            iconImageView = (ImageView) itemView.findViewById(R.id.icon_image);
            name = (TextView) itemView.findViewById(R.id.name);
            checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
            arrowImageView = (ImageView) itemView.findViewById(R.id.arrow);
            horizontalDivider = itemView.findViewById(R.id.horizontal_divider);
        }
    }

    /**
     * Callback that receives a filter together with the checkbox showing its state.
     */
    public interface OnClickFilterListener {
        void onClick(MapPinCategoryFilter mapPinCategoryFilter, CheckBox toggleButton);
    }
}
