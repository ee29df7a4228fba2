/*
 * Back-button handler for the parking filters screen. It pops the top back-stack entry, so the
 * fragment must still be attached and have a FragmentManager.
 */
package app.map.parking;

import android.view.View;

import com.bridania.master.map.parking.ParkingFiltersFragment;

public final class ParkingFiltersBackListener implements View.OnClickListener {
    public final ParkingFiltersFragment fragment;

    public ParkingFiltersBackListener(ParkingFiltersFragment parkingFiltersFragment) {
        this.fragment = parkingFiltersFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.getFragmentManager().popBackStack();
    }

}
