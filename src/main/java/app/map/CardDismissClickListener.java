package app.map;

import android.app.Dialog;
import android.view.View;

import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.view.FestCardDialog;

public final class CardDismissClickListener implements View.OnClickListener {
    public final FestCardDialog dialog;

    public CardDismissClickListener(FestCardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog = this.dialog;
        String tag = BaseFestMapFragment.TAG;
        // Hides the card; the tag is read but not used.
        dialog.hide();
    }
}
