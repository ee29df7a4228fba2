/*
 * Runs as an RxJava Consumer once a PlaylistList arrives. It hides the progress bar, sets up the
 * RecyclerView with a vertical linear layout and the default animator, and fills it with an
 * adapter over the list's playlists. It then binds the button to open the list's url. The incoming
 * object is cast to PlaylistList, so any other type throws a ClassCastException.
 */
package playlist;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.playlist.PlaylistListFragment;
import com.bridania.master.playlist.PlaylistListRecyclerAdapter;
import com.bridania.master.playlist.model.PlaylistList;
import com.bridania.master.view.FestButton;

import io.reactivex.functions.Consumer;

public final class PlaylistLoadCallback implements Consumer {
    public final PlaylistListFragment fragment;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;
    public final FestButton button;

    public PlaylistLoadCallback(PlaylistListFragment fragment, ProgressBar progressBar, RecyclerView recyclerView, FestButton button) {
        this.fragment = fragment;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.button = button;
    }

    @Override
    public final void accept(Object o) {
        PlaylistList list = (PlaylistList) o;
        progressBar.setVisibility(View.GONE);
        String url = list.getUrl();
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new PlaylistListRecyclerAdapter(fragment.getContext(), list.getPlaylists(),
                new PlaylistAdapterCallback(fragment)));
        // The url is read once here and captured in the listener, so later changes to the list do
        // not affect the button.
        button.setOnClickListener(new PlaylistOpenListener(fragment, url));
    }
}
