/*
 * Reacts to each search text for a TourWhenFragment in two steps. It first shows or hides the
 * sponsor banner header, then starts a LoadDataTask over the fixed item list with that text. The
 * loaded result comes back through a TourWhenLoadCallback bound to the same fragment. The fragment
 * and items are captured once, so every emission works on the same list.
 */
package app.lineup.search;

import android.widget.ListAdapter;

import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.lineup.whenwhere.TourWhenFragment;
import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class TourWhenSearchConsumer implements Consumer {
    public final TourWhenFragment fragment;
    public final List items;

    public TourWhenSearchConsumer(TourWhenFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void accept(Object o) {
        TourWhenFragment fragment = this.fragment;
        List items = this.items;
        // The cast expects each emitted item to be a String; anything else fails with a
        // ClassCastException.
        String searchText = (String) o;
        // Any header counts as the banner here: a non-empty query removes the banner while at
        // least one header is shown.
        if (fragment.sponsorBannerView != null && fragment.getListView().getHeaderViewsCount() > 0 && !searchText.isEmpty()) {
            fragment.getListView().removeHeaderView(fragment.sponsorBannerView);
        }
        // The banner returns only when the query is empty, no header is shown, the fragment has a
        // view, sponsors are cached and the active preferences enable lineup sponsors.
        if (fragment.sponsorBannerView != null && fragment.getListView().getHeaderViewsCount() == 0 && searchText.isEmpty() &&
                fragment.getView() != null && fragment.getListView().getHeaderViewsCount() <= 0 && SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
            // The adapter is detached while the header is added and attached again afterwards
            ListAdapter adapter = null;
            if (fragment.getListAdapter() != null) {
                adapter = fragment.getListAdapter();
                fragment.setListAdapter(null);
            }
            // A null data object and false make the banner header unselectable.
            fragment.getListView().addHeaderView(fragment.sponsorBannerView, null, false);
            // The sponsor timer starts only while the fragment is visible to the user.
            if (fragment.userVisible) {
                fragment.startSponsorTimer();
            }
            if (adapter != null) {
                fragment.setListAdapter(adapter);
            }
        }
        // A load starts for every emitted text, including the empty one, and whether or not the
        // header changed.
        new TourWhenFragment.LoadDataTask(new TourWhenLoadCallback(fragment), searchText, items).execute();
    }
}
