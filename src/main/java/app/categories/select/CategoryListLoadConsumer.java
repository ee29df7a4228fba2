/*
 * Receives the loaded category list from an RxJava stream and puts it on screen. It hides the
 * progress bar, sets up the recycler view with a linear layout and default animator, and attaches
 * an adapter over the list. The adapter gets a choice listener that wraps the same fragment, so
 * choices made in the list can act through that fragment.
 */
package app.categories.select;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.categories.single.CategoryListFragment;
import com.bridania.master.categories.single.CategoryListRecyclerAdapter;
import com.bridania.master.model.Categories;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class CategoryListLoadConsumer implements Consumer<List<Categories>> {
    public final CategoryListFragment fragment;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;

    public CategoryListLoadConsumer(final CategoryListFragment fragment,
                                    final ProgressBar progressBar,
                                    final RecyclerView recyclerView) {
        this.fragment = fragment;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }

    @Override
    public void accept(final List<Categories> categoryList) throws Exception {
        // The spinner is hidden as soon as any list arrives, an empty one included, before the
        // list view is set up.
        progressBar.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A new adapter is attached on each emission and replaces any earlier one along with its
        // listener.
        recyclerView.setAdapter(new CategoryListRecyclerAdapter(categoryList, new CategoryAdapterListener(fragment)));
    }
}
