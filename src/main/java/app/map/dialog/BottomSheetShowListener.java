/*
 * Makes a bottom sheet dialog open fully expanded as soon as it is shown, by finding the sheet's
 * container view and setting the state on its behavior; a single stateless shared instance serves
 * every dialog.
 */
package app.map.dialog;

import android.content.DialogInterface;
import android.widget.FrameLayout;

import com.bridania.master.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public static final BottomSheetShowListener INSTANCE = new BottomSheetShowListener();

    @Override
    public final void onShow(DialogInterface dialog) {
        // The cast assumes a BottomSheetDialog, so any other dialog type throws ClassCastException
        // here.
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
