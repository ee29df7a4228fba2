/*
 * Forwards a tap on the share view to the performer detail fragment's onClickShare and adds no
 * logic of its own.
 */
package app.lineup.artist;

import android.view.View;

import com.bridania.master.lineup.artist.TourPerformerDetailFragment;

public class TourPerformerShareClickListener implements View.OnClickListener {
    public final TourPerformerDetailFragment fragment;

    public TourPerformerShareClickListener(TourPerformerDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onClickShare();
    }
}
