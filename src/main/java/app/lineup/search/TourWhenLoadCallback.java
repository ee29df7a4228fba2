/*
 * Hands the events loaded by a TourWhenFragment.LoadDataTask back to the fragment it was built
 * with; TourWhenSearchConsumer makes a new one for each search text it gets.
 */
package app.lineup.search;

import android.view.View;

import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.whenwhere.TourWhenFragment;

public class TourWhenLoadCallback implements TourWhenFragment.LoadDataTask.Callback {
    /**
     * The fragment whose list and empty layout are updated once loading completes.
     */
    public final TourWhenFragment fragment;

    public TourWhenLoadCallback(TourWhenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(EventsDataSet dataSet) {
        // Shows the loaded events and hides the empty layout.
        this.fragment.showEvents(dataSet);
        this.fragment.mEmptyLayout.setVisibility(View.GONE);
    }
}
