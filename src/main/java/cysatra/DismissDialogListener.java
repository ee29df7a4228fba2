/*
 * Closes the saved dialog when its "no" button is clicked, reaching the fragment through the save
 * task.
 */
package cysatra;

import android.view.View;

public class DismissDialogListener implements View.OnClickListener {

    public final CysaTraSaveTask saveTask;

    public DismissDialogListener(CysaTraSaveTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void onClick(View v) {
        saveTask.fragment.dismissDialog();
    }
}
