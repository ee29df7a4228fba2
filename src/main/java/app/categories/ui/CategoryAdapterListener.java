/*
 * A selection listener for the multi-category list adapter that holds the owning fragment and
 * declares no methods beyond its constructor.
 */
package app.categories.ui;

import com.bridania.master.categories.multiple.MultiCategoryListFragment;
import com.bridania.master.categories.multiple.MultiCategoryListRecyclerAdapter;

public class CategoryAdapterListener implements MultiCategoryListRecyclerAdapter.SelectionListener {
    public final MultiCategoryListFragment fragment;

    public CategoryAdapterListener(MultiCategoryListFragment fragment) {
       this.fragment = fragment;
    }
}
