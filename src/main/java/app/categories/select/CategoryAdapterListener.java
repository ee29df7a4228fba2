/*
 * Holds the category list fragment so that category choice callbacks from the list adapter can
 * reach it; the click listeners here read the public fragment field.
 */
package app.categories.select;

import com.bridania.master.categories.single.CategoryListFragment;
import com.bridania.master.categories.single.CategoryListRecyclerAdapter;

@SuppressWarnings("WeakerAccess")
public class CategoryAdapterListener implements CategoryListRecyclerAdapter.CategoryChoiceListener {
    public final CategoryListFragment fragment;

    public CategoryAdapterListener(CategoryListFragment fragment) {
        this.fragment = fragment;
    }
}
