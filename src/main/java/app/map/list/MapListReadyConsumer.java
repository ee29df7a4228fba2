/*
 * Receives the loaded list of maps from an Rx stream and builds the list screen on it. It hides
 * the progress bar, sets up the RecyclerView with a vertical linear layout and default item
 * animations, and attaches an adapter whose row taps go to MapListClickListener. The emitted value
 * must be a List of Map, or the cast fails.
 */
package app.map.list;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.map.maplist.MapListFragment;
import com.bridania.master.map.maplist.MapListRecyclerAdapter;
import com.bridania.master.model.Map;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class MapListReadyConsumer implements Consumer {
    public final MapListFragment fragment;

    public final ProgressBar progressBar;

    public final RecyclerView recyclerView;

    public MapListReadyConsumer(MapListFragment fragment, ProgressBar progressBar, RecyclerView recyclerView) {
        this.fragment = fragment;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void accept(Object obj) {
        List<Map> data = (List<Map>) obj;
        MapListFragment fragment = this.fragment;
        progressBar.setVisibility(View.GONE);
        // Declares that the RecyclerView's own size does not depend on its contents, so changes to
        // the adapter's items need not resize it.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        MapListClickListener onClickMapListener = new MapListClickListener(fragment);
        RecyclerView.Adapter adapter = new MapListRecyclerAdapter(fragment.getContext(), data, onClickMapListener);
        recyclerView.setAdapter(adapter);
    }
}
