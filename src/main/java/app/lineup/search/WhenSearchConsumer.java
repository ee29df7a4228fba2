/*
 * Reacts to search text for a WhenFragment by adjusting the sponsor header and starting a
 * LoadDataTask over the fixed items. The fragment's hasSearched flag, set here on the first
 * non-empty text, lets later empty texts through too, so clearing the search also starts a load.
 */
package app.lineup.search;

import com.bridania.master.lineup.whenwhere.WhenFragment;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class WhenSearchConsumer implements Consumer {
    public final WhenFragment fragment;
    public final List items;

    public WhenSearchConsumer(WhenFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void accept(Object o) {
        WhenFragment fragment = this.fragment;
        List items = this.items;
        String searchText = (String) o;
        // Nothing happens until a non-empty search has been entered once; after that every change is handled
        if (searchText != null && !searchText.isEmpty() || fragment.hasSearched) {
            // The flag is set before the view check, so it stays set even if this text is dropped.
            fragment.hasSearched = true;
            // With no view there is no list to change, and no load is started.
            if (fragment.getView() != null) {
                if (fragment.sponsorBannerView != null && fragment.getListView().getHeaderViewsCount() > 0 && !searchText.isEmpty()) {
                    fragment.getListView().removeHeaderView(fragment.sponsorBannerView);
                }
                // The header comes back through the fragment's addHeader only when the query is
                // empty and no header is shown.
                if (fragment.getListView().getHeaderViewsCount() == 0 && searchText.isEmpty()) {
                    fragment.addHeader();
                }
                new WhenFragment.LoadDataTask(new WhenLoadCallback(fragment), searchText, items).execute();
            }
        }
    }
}
