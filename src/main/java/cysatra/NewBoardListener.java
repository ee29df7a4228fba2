/*
 * Handles the saved dialog's "yes" button by closing the dialog and starting a new board.
 */
package cysatra;

import android.view.View;

import com.bridania.master.preferences.PreferencesFactory;

public class NewBoardListener implements View.OnClickListener {

    public final CysaTraSaveTask saveTask;

    public NewBoardListener(CysaTraSaveTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void onClick(View v) {
        saveTask.fragment.dismissDialog();

        // Inside one posted runnable, the BINGO_01 preference is set to false before the
        // fragment's callback is asked for a new board.
        saveTask.fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PreferencesFactory.getActiveCysaTraPreferences().putBingoBoolean("BINGO_01", false);
                saveTask.fragment.mCallback.onNewBoard();
            }
        });
    }
}
