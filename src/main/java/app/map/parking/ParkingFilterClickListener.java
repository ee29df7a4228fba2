/*
 * Forwards a click on a parking filter to the adapter's filter listener, passing the filter's
 * category and that row's checkbox. Unlike the row listener, it leaves the checkbox state
 * unchanged.
 */
package app.map.parking;

import android.view.View;
import android.widget.CheckBox;

import com.bridania.master.map.filter.MapFiltersAdapter;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.map.parking.ParkingFiltersAdapter;

public final class ParkingFilterClickListener implements View.OnClickListener {
    public final ParkingFiltersAdapter adapter;
    public final MapPinCategoryFilter category;
    public final MapFiltersAdapter.MapFilterHolder holder;

    public ParkingFilterClickListener(ParkingFiltersAdapter adapter, MapPinCategoryFilter category, MapFiltersAdapter.MapFilterHolder holder) {
        this.adapter = adapter;
        this.category = category;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        MapFiltersAdapter filtersAdapter = adapter;
        MapPinCategoryFilter pc = category;
        CheckBox cb = holder.checkBox;
        // The adapter's listener field must be set before any click, or this call throws
        // NullPointerException.
        filtersAdapter.mOnClickFilterListener.onClick(pc, cb);
    }
}
