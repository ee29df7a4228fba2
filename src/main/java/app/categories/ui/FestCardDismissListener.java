/*
 * Click listener that dismisses the FestCardDialog it was given, whichever view was clicked.
 */
package app.categories.ui;

import android.view.View;

import com.bridania.master.view.FestCardDialog;

public final class FestCardDismissListener implements View.OnClickListener {
    public final FestCardDialog dialog;
    public FestCardDismissListener(FestCardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
