/*
 * Shows one parking location as a profile page with a single About tab and a list of reviews.
 * onViewCreated reads the id and builds a ParkingDetailFragment for it in the content frame. The
 * fragment's write-review callback is answered by showing a review dialog for the given id.
 */
package com.bridania.master.parking;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;

public class ParkingDetailActivity extends ProfileActivity implements ParkingDetailFragment.Callback {

    public static final String PARKING_ID = "parking_id";

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        Intent intent = getIntent();
        long parkingId = intent.getLongExtra(PARKING_ID, -1L);

        // -1 is the default when the extra is absent; the screen then gets no fragment and the
        // frame stays empty.
        if (parkingId == -1L)
            return;

        try{
            ParkingDetailFragment frag = ParkingDetailFragment.newInstance(parkingId);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, frag);
            ft.commit();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClickWriteReview(long id) {
        String tag = null;
        // The dialog is shown with a null tag, so it is not registered under a name the fragment
        // manager could look it up by later.
        ReviewPOIDialogFragment frag = ReviewPOIDialogFragment.newInstance(id);
        frag.show(getSupportFragmentManager(), tag);
    }
}
