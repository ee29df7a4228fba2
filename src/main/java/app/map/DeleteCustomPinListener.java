/*
 * Click handler on a pin's card dialog that hides the card, then asks the map fragment to show the
 * dialog for deleting that custom pin.
 */
package app.map;

import android.view.View;

import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.models.Pin;
import com.bridania.master.view.FestCardDialog;

public final class DeleteCustomPinListener implements View.OnClickListener {
    public final BaseFestMapFragment fragment;
    public final FestCardDialog dialog;
    public final Pin pin;

    public DeleteCustomPinListener(BaseFestMapFragment fragment, FestCardDialog dialog, Pin pin) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.pin = pin;
    }

    @Override
    public void onClick(View view) {
        dialog.hide();
        // The pin handed over is the one captured at construction, not anything read from the
        // clicked view.
        fragment.showDeleteCustomPinDialog(pin);
    }
}
