/*
 * Swipe-to-refresh handler that asks the feed fragment to rebuild the adapter for the given
 * ListView. It passes true and the fragment's SwipeRefreshLayout.
 */
package app.social.feed;

import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridania.master.social.base.SocialFeedFragment;

public class SocialFeedRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final SocialFeedFragment fragment;
    public final ListView listView;

    public SocialFeedRefreshListener(SocialFeedFragment fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public void onRefresh() {
        // The fragment's srl field is read at each refresh, not captured at construction.
        this.fragment.setListAdapter(listView, true, this.fragment.srl);
    }
}
