/*
 * Handles a click anywhere on a parking filter row: it flips that row's checkbox, then passes the
 * category and the checkbox to the adapter's filter listener.
 */
package app.map.parking;

import android.view.View;
import android.widget.CheckBox;

import com.bridania.master.map.filter.MapFiltersAdapter;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.map.parking.ParkingFiltersAdapter;

public final class ParkingFilterRowClickListener implements View.OnClickListener {
    public final ParkingFiltersAdapter adapter;
    public final MapFiltersAdapter.MapFilterHolder holder;
    public final MapPinCategoryFilter category;

    public ParkingFilterRowClickListener(ParkingFiltersAdapter adapter, MapFiltersAdapter.MapFilterHolder holder, MapPinCategoryFilter category) {
        this.adapter = adapter;
        this.holder = holder;
        this.category = category;
    }

    @Override
    public final void onClick(View view) {
        MapFiltersAdapter adapter = this.adapter;
        MapFiltersAdapter.MapFilterHolder holder = this.holder;
        MapPinCategoryFilter category = this.category;
        // A click on the row toggles the checkbox before notifying the listener
        CheckBox cbHolder = holder.checkBox;
        // Flipping comes first, so the listener sees the new state; an unchecked box is already
        // checked by the time onClick reads it.
        cbHolder.setChecked(!cbHolder.isChecked());
        MapPinCategoryFilter pc = category;
        CheckBox cb = holder.checkBox;
        adapter.mOnClickFilterListener.onClick(pc, cb);
    }
}
