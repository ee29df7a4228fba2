/*
 * Filters a WhereFragment's stages by search text right away, with no background task. For each
 * text it adjusts the sponsor header as the When screens do. It then keeps the stages whose names
 * contain the text and gives the fragment a new StageDataSet. Without a view, a text changes
 * nothing.
 */
package app.lineup.search;

import android.view.View;

import com.bridania.master.lineup.stage.StageDataSet;
import com.bridania.master.lineup.whenwhere.WhereFragment;
import com.bridania.master.model.Stage;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public final class WhereSearchConsumer implements Consumer {
    public final WhereFragment fragment;
    public final List items;

    public WhereSearchConsumer(WhereFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void accept(Object o) {
        WhereFragment fragment = this.fragment;
        List items = this.items;
        String searchText = (String) o;
        if (this.fragment.getView() != null) {
            if (fragment.sponsorBannerView != null && fragment.getListView().getHeaderViewsCount() > 0 && !searchText.isEmpty()) {
                fragment.getListView().removeHeaderView(fragment.sponsorBannerView);
            }
            // The fragment's addHeader runs only when the query is empty and no header is shown.
            if (fragment.getListView().getHeaderViewsCount() == 0 && searchText.isEmpty()) {
                fragment.addHeader();
            }
            ArrayList<Stage> filteredStages = new ArrayList<>();
            // The items are taken to be Stage objects; anything else fails with a
            // ClassCastException.
            for (Stage stage : (List<Stage>) items) {
                // This is a case-insensitive substring match in the default locale, and an empty
                // query keeps every stage. For example, "ma" keeps "Main Stage" and drops "Tent".
                if (stage.getName().toLowerCase().contains(searchText.toLowerCase())) {
                    filteredStages.add(stage);
                }
            }
            // A new data set is built on every change, and only its stageList is set.
            StageDataSet dataSet = new StageDataSet();
            dataSet.stageList = filteredStages;
            fragment.populateAdapter(dataSet);
            // The empty layout is hidden even when no stage matches.
            fragment.mEmptyLayout.setVisibility(View.GONE);
        }
    }
}
