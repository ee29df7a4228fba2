/*
 * Click handler for a friend filter row that flips the row's checkbox, then reports the filter and
 * the checkbox to the adapter's filter callback.
 */
package app.map.filters;

import android.view.View;
import android.widget.CheckBox;

import com.bridania.master.map.filter.FriendFiltersAdapter;
import com.bridania.master.map.filter.MapFiltersAdapter;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;

public final class FriendFilterToggleListener implements View.OnClickListener {
    public final FriendFiltersAdapter adapter;
    public final MapFiltersAdapter.MapFilterHolder holder;
    public final MapPinCategoryFilter filter;

    public FriendFilterToggleListener(FriendFiltersAdapter adapter, MapFiltersAdapter.MapFilterHolder holder, MapPinCategoryFilter filter) {
        this.adapter = adapter;
        this.holder = holder;
        this.filter = filter;
    }

    @Override
    public void onClick(View view) {
        CheckBox checkBox = holder.checkBox;
        // The flip happens before the callback, so the callback reads the new state: a box that
        // was unchecked arrives checked.
        checkBox.setChecked(!checkBox.isChecked());
        adapter.mOnClickFilterListener.onClick(filter, holder.checkBox);
    }
}
