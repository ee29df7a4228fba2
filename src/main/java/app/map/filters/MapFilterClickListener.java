/*
 * Click handler for a map category filter row that passes the filter and the row's checkbox
 * unchanged to the adapter's filter callback, which then acts on the current checked state.
 */
package app.map.filters;

import android.view.View;

import com.bridania.master.map.filter.MapFiltersAdapter;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;

public final class MapFilterClickListener implements View.OnClickListener {
    public final MapFiltersAdapter adapter;
    public final MapPinCategoryFilter filter;
    public final MapFiltersAdapter.MapFilterHolder holder;

    public MapFilterClickListener(MapFiltersAdapter adapter, MapPinCategoryFilter filter, MapFiltersAdapter.MapFilterHolder holder) {
        this.adapter = adapter;
        this.filter = filter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        adapter.mOnClickFilterListener.onClick(filter, holder.checkBox);
    }
}
