/*
 * Back-button handler that pops the saved pins fragment's back stack, and needs the fragment still
 * attached when clicked.
 */
package app.map.savedpins;

import android.view.View;

import com.bridania.master.map.savedpins.SavedPinsFragment;

public final class SavedPinsBackListener implements View.OnClickListener {
    public final SavedPinsFragment fragment;

    public SavedPinsBackListener(SavedPinsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.getFragmentManager().popBackStack();
    }
}
