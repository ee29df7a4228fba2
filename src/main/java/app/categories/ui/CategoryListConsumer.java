/*
 * Receives the loaded category list and displays it. It hides the progress bar, sets up the
 * recycler view with a vertical linear layout and the default animator, and attaches a
 * multi-category adapter. That adapter's selection listener is tied to the same fragment.
 */
package app.categories.ui;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.categories.multiple.MultiCategoryListFragment;
import com.bridania.master.categories.multiple.MultiCategoryListRecyclerAdapter;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class CategoryListConsumer implements Consumer {
    public final MultiCategoryListFragment fragment;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public CategoryListConsumer(MultiCategoryListFragment fragment, ProgressBar progressBar, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void accept(Object value) {
        MultiCategoryListFragment fragment = this.fragment;
        ProgressBar progressBar = this.progressBar;
        RecyclerView recyclerView = this.recyclerView;
        // The value must be a List, or this cast throws ClassCastException.
        List models = (List)value;
        progressBar.setVisibility(View.GONE);
        // Fixed size tells RecyclerView that adapter content changes do not alter the view's own
        // dimensions.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.Adapter adapter;
        // The view cache matches the row count: for 12 categories, 12 off-screen rows stay bound
        // rather than being rebound on scroll. An empty list gives a cache size of 0.
        recyclerView.setItemViewCacheSize(models.size());
        adapter = new MultiCategoryListRecyclerAdapter(models, new CategoryAdapterListener(fragment), fragment.getContext());
        recyclerView.setAdapter(adapter);
    }
}
