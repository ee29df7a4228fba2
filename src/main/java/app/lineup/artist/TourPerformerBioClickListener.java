/*
 * Opens a dialog showing the performer's name and bio when the bio view is tapped. Both values
 * come from the artist held by the detail fragment, and the dialog is shown through the hosting
 * activity's support fragment manager.
 */
package app.lineup.artist;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.lineup.DescriptionDialogFragment;
import com.bridania.master.lineup.artist.TourPerformerDetailFragment;

public class TourPerformerBioClickListener implements View.OnClickListener {
    public final TourPerformerDetailFragment fragment;

    public TourPerformerBioClickListener(TourPerformerDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        final FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        // The local named fragment shadows the field, so the detail fragment is reached through
        // this.fragment here.
        final DialogFragment fragment = DescriptionDialogFragment.newInstance(this.fragment.artist.getName(), this.fragment.artist.getBio());
        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragment.show(transaction, DescriptionDialogFragment.TAG);
    }
}
