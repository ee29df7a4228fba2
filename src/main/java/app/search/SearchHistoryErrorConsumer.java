/*
 * Hides the search history fragment's trending layout when loading fails, so no trending section
 * is shown after a failed request.
 */
package app.search;

import android.view.View;

import com.bridania.master.search.SearchHistoryFragment;

import io.reactivex.functions.Consumer;

public final class SearchHistoryErrorConsumer implements Consumer<Throwable> {
    public final SearchHistoryFragment fragment;

    public SearchHistoryErrorConsumer(SearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Throwable throwable) {
        fragment.trendingLayout.setVisibility(View.GONE);
    }
}
