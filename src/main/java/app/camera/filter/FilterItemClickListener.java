/*
 * Handles a tap on a filter list item. When the fragment is idle and has a source bitmap, it
 * records the chosen filter's name, marks the fragment busy and starts a FilterApplyTask for that
 * filter; otherwise the tap is ignored.
 */
package app.camera.filter;

import android.view.View;

import com.bridania.master.camera.FilterAdapter;
import com.bridania.master.camera.FilterFragment;
import com.bridania.master.camera.filters.Filter;
import com.bridania.master.util.Utils;

import java.util.List;

public class FilterItemClickListener implements FilterAdapter.OnItemClickListener {
    public final FilterFragment.FilterListTask outer;
    public final List filters;

    public FilterItemClickListener(FilterFragment.FilterListTask outer, List filters) {
        this.outer = outer;
        this.filters = filters;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (!outer.fragment.processing && (outer.fragment.sourceBitmap != null)) {
            Filter filter = (Filter) filters.get(position);
            outer.fragment.filterName = filter.getName();
            // The busy flag is set before the task is launched, so later taps do nothing until the
            // flag is cleared again.
            outer.fragment.processing = true;
            Utils.executeSafely(outer.fragment.new FilterApplyTask(filter));
        }
    }
}
