/*
 * Closes the given card dialog on click and does nothing else, so the dialog goes away without
 * saving a category choice.
 */
package app.categories.select;

import android.view.View;

import com.bridania.master.view.FestCardDialog;

@SuppressWarnings("WeakerAccess")
public final class DismissClickListener implements View.OnClickListener {
    public final FestCardDialog dialog;

    public DismissClickListener(final FestCardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        dialog.dismiss();
    }
}
