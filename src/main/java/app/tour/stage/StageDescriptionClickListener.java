/*
 * On click, this opens a dialog with the stage's name and bio through the hosting activity's
 * fragment manager.
 */
package app.tour.stage;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.lineup.DescriptionDialogFragment;
import com.bridania.master.lineup.stage.TourStageDetailFragment;

public class StageDescriptionClickListener implements View.OnClickListener {
    public final TourStageDetailFragment stageDetailFragment;

    public StageDescriptionClickListener(TourStageDetailFragment stageDetailFragment) {
        this.stageDetailFragment = stageDetailFragment;
    }

    @Override
    public void onClick(View v) {
        // getActivity() is null once the fragment is detached, so a click must only arrive while
        // the fragment is attached.
        FragmentManager fm = stageDetailFragment.getActivity().getSupportFragmentManager();

        DialogFragment dialogFragment = DescriptionDialogFragment.newInstance(stageDetailFragment.stage.getName(), stageDetailFragment.stage.getBio());

        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // show(ft, tag) adds the dialog to this transaction, which carries the open transition,
        // and commits it under DescriptionDialogFragment.TAG.
        dialogFragment.show(ft, DescriptionDialogFragment.TAG);
    }
}
