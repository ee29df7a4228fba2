/*
 * Dialog click handler that flips the fragment's on-site status toggle through toggleCheckbox,
 * whichever dialog button was pressed.
 */
package app.push.presence;

import android.content.DialogInterface;

import com.bridania.master.push.PushTagSelectionFragment;
import com.bridania.master.view.FestToggle;

public class PushTagToggleClickListener implements DialogInterface.OnClickListener {

    public final PushTagSelectionFragment fragment;

    public PushTagToggleClickListener(PushTagSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast requires onSiteStatusView to be a FestToggle; any other view type throws
        // ClassCastException.
        fragment.toggleCheckbox((FestToggle) fragment.onSiteStatusView);
    }
}
