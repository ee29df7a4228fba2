/*
 * Serves as the adapter's PlaylistHost. It declares no methods of its own and only keeps the
 * playlist fragment. PlaylistLoadCallback builds one for each adapter.
 */
package playlist;

import com.bridania.master.playlist.PlaylistListFragment;
import com.bridania.master.playlist.PlaylistListRecyclerAdapter;

public class PlaylistAdapterCallback implements PlaylistListRecyclerAdapter.PlaylistHost {
    public final PlaylistListFragment fragment;

    public PlaylistAdapterCallback(PlaylistListFragment fragment) {
        this.fragment = fragment;
    }
}
