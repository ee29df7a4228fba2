/*
 * Click handler that dismisses the FestCardDialog it was built with, whatever view was clicked.
 */
package app.map.dialog;

import android.app.Dialog;
import android.view.View;

import com.bridania.master.view.FestCardDialog;

public final class FestCardDismissListener implements View.OnClickListener {
    public final FestCardDialog dialog;

    public FestCardDismissListener(FestCardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Dialog dialog = this.dialog;
        dialog.dismiss();
    }
}
