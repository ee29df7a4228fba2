package com.bridania.master.map.parking;

import android.view.View;

import androidx.annotation.NonNull;

import com.bridania.master.R;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.MapFiltersAdapter;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;

import app.map.parking.ParkingFilterClickListener;
import app.map.parking.ParkingFilterRowClickListener;

import java.util.List;

/**
 * Rows of the parking status filters, drawn with the status's own parking icon.
 */
public class ParkingFiltersAdapter extends MapFiltersAdapter {

    public ParkingFiltersAdapter(List<MapPinCategoryFilter> filters, OnClickFilterListener listener) {
        super(filters, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull MapFilterHolder holder, int position) {
        MapPinCategoryFilter filter = mMapPinCategoryFilters.get(position);
        holder.name.setText(filter.getName());
        // Icon by status id. Any id other than closed or full gets the open icon.
        if (filter.getId() == MapViewModel.STATUS_CLOSED) {
            holder.iconImageView.setImageResource(R.drawable.parking_closed);
        } else if (filter.getId() == MapViewModel.STATUS_FULL) {
            holder.iconImageView.setImageResource(R.drawable.parking_full);
        } else {
            holder.iconImageView.setImageResource(R.drawable.parking_open);
        }
        // Parking rows never open a sublist, so the arrow is always hidden and the checkbox always
        // shown.
        holder.arrowImageView.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(filter.isEnabled());
        // The last row has no divider; for example, with 3 rows, only position 2 hides it.
        holder.horizontalDivider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

        // Holders are recycled, so both listeners are rebuilt on each bind for the filter now
        // shown.
        holder.checkBox.setOnClickListener(new ParkingFilterClickListener(this, filter, holder));
        holder.itemView.setOnClickListener(new ParkingFilterRowClickListener(this, holder, filter));
    }
}
