/*
 * Starts the performer detail activity for the artist id of a tapped lineup cell. The intent is
 * built from the lineup fragment's activity and launched through the fragment.
 */
package app.lineup.lineup;

import android.content.Intent;

import com.bridania.master.lineup.artist.TourPerformerAdapter;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.lineup.lineup.TourLineupFragment;

public class LineupPerformerClickListener implements TourPerformerAdapter.OnClickPerformerListener {
    public final TourLineupFragment fragment;

    public LineupPerformerClickListener(TourLineupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClickPerformer(long artistId) {
        final Intent intent = TourPerformerDetailActivity.createPerformerIntent(fragment.getActivity(), artistId);
        fragment.startActivity(intent);
    }
}
