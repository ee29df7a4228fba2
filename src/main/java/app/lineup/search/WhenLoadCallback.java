/*
 * Hands the events loaded by a WhenFragment.LoadDataTask to that fragment's populateEvents;
 * WhenSearchConsumer creates one per search text it lets through.
 */
package app.lineup.search;

import android.view.View;

import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.whenwhere.WhenFragment;

public class WhenLoadCallback implements WhenFragment.LoadDataTask.Callback {
    /**
     * The fragment that receives the result.
     */
    public final WhenFragment fragment;

    public WhenLoadCallback(WhenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete(EventsDataSet dataSet) {
        // Shows the loaded events and hides the empty layout.
        this.fragment.populateEvents(dataSet);
        this.fragment.mEmptyLayout.setVisibility(View.GONE);
    }
}
