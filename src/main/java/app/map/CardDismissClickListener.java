/*
 * Click handler that hides the FestCardDialog it was given; hide() leaves the dialog object
 * intact, unlike dismiss().
 */
package app.map;

import android.app.Dialog;
import android.view.View;

import com.bridania.master.view.FestCardDialog;

public final class CardDismissClickListener implements View.OnClickListener {
    /**
     * The card that is hidden on each click.
     */
    public final FestCardDialog dialog;

    public CardDismissClickListener(FestCardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog = this.dialog;
        // Hides the card.
        dialog.hide();
    }
}
