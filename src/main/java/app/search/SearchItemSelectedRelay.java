package app.search;

import com.bridania.master.search.OnSearchItemSelectedListener;
import com.bridania.master.search.SearchHistoryFragment;

/**
 * This class implements the interface to listen for item pressed events and then pushes that
 * to the listener of the parent fragment
 *
 */
public class SearchItemSelectedRelay implements OnSearchItemSelectedListener {

    public final SearchHistoryFragment fragment;

    public SearchItemSelectedRelay(SearchHistoryFragment fragment) { this.fragment = fragment; }

    @Override
    public void onItemSelected(String searchTerm) {
        // Passes the term straight on; the fragment's listener must be set before any item can be
        // selected.
        fragment.listener.onItemSelected(searchTerm);
    }
}
