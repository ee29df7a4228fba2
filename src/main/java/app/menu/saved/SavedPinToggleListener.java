/*
 * Toggles a saved pin's place in the user's menu when the adapter's menu button is clicked, and
 * asks first when the pin is marked as tried. Both paths flip the pin with toggleUserMenu and then
 * pass the pin's new isUserMenu value, read after the toggle, to the adapter's updateButtonState
 * along with the stored view holder, so the button matches the pin.
 */
package app.menu.saved;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bridania.master.retail.menuitem.MenuItemAdapter;
import com.bridania.master.userdb.MapPinItemSaved;

/**
 * Custom View.OnClickListener for the menu button in the MenuItemAdapter to confirm with the user
 * if they're trying to add something they've already tried to their menu.
 */
public class SavedPinToggleListener implements View.OnClickListener {
    public final MenuItemAdapter adapter;
    public final MapPinItemSaved pin;
    public final Context context;
    public final MenuItemAdapter.ViewHolder callback;

    public SavedPinToggleListener(MenuItemAdapter adapter, MapPinItemSaved pin, Context context, MenuItemAdapter.ViewHolder callback) {
        super();
        this.adapter = adapter;
        this.pin = pin;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // A pin that isn't tried is toggled at once with no dialog; a tried pin changes only when
        // the Add button is pressed.
        if (pin.isTried()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage("You've already tried this, do you want to add this to your menu again?");
            // Cancelable lets a back press or a touch outside close the dialog, which leaves the
            // pin unchanged, the same as pressing Cancel.
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            alertDialogBuilder.setPositiveButton("Add",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // This runs only after the user confirms, so the toggle and the button
                            // refresh happen in the same order as in the no-dialog branch below.
                            pin.toggleUserMenu();
                            adapter.updateButtonState(callback, pin.isUserMenu());
                        }
                    });

            AlertDialog alert11 = alertDialogBuilder.create();
            alert11.show();
        } else {
            pin.toggleUserMenu();
            adapter.updateButtonState(callback, pin.isUserMenu());
        }
    }
}
