/*
 * Click handler on a pin's card. It hides the card dialog, then asks the fragment to show its
 * edit-name dialog for the pin captured when the listener was built.
 */
package app.map;

import android.app.Dialog;
import android.view.View;

import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.models.Pin;
import com.bridania.master.view.FestCardDialog;

public final class PinEditNameClickListener implements View.OnClickListener {
    public final BaseFestMapFragment mapFragment;
    public final FestCardDialog dialog;
    /**
     * The pin whose name is edited; it is fixed at construction.
     */
    public final Pin pin;

    public PinEditNameClickListener(BaseFestMapFragment mapFragment, FestCardDialog dialog, Pin pin) {
        this.mapFragment = mapFragment;
        this.dialog = dialog;
        this.pin = pin;
    }

    @Override
    public final void onClick(View v) {
        BaseFestMapFragment mapFragment = this.mapFragment;
        Dialog dialog = this.dialog;
        Pin pin = this.pin;
        // The card is hidden before the edit dialog opens, so the two are not shown together.
        dialog.hide();
        mapFragment.showEditNameDialog(pin);
    }
}
