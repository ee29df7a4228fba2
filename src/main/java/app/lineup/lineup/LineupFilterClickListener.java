/*
 * Opens the category filter dialog over the lineup when the filter control is tapped. The dialog
 * gets the category list and the currently selected category id as arguments. It is added straight
 * into the activity's content view, with the lineup fragment as its target under request code 123.
 */
package app.lineup.lineup;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.lineup.lineup.TourLineupFragment;

import java.util.ArrayList;

public class LineupFilterClickListener implements View.OnClickListener {
    public final TourLineupFragment fragment;
    public final ArrayList categories;

    public LineupFilterClickListener(TourLineupFragment fragment, ArrayList categories) {
        this.fragment = fragment;
        this.categories = categories;
    }

    @Override
    public void onClick(View view) {
        final ArrayList categories = this.categories;
        final long categoryId = this.fragment.categoryFilterView.getSelectedCategoryId();

        final Bundle args = new Bundle();
        args.putParcelableArrayList("CATEGORY_FILTERS", categories);
        args.putLong("SELECTED_SUBTYPE_ID", categoryId);

        FragmentManager fm = this.fragment.getActivity().getSupportFragmentManager();
        final Fragment frag = new FilterDialogFragment();
        frag.setArguments(args);
        // The target link lets the dialog reach the lineup fragment through getTargetFragment.
        frag.setTargetFragment(this.fragment, 123);
        final FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(android.R.id.content, frag);
        transaction.commit();
        // The sponsor view's timer is stopped when the dialog opens; the adapter may have no
        // sponsor view, hence the null check.
        if (this.fragment.performerAdapter.getSponsorRotatingSponsorView() != null) {
            this.fragment.performerAdapter.getSponsorRotatingSponsorView().stopTimer();
        }
    }
}
