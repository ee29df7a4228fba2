/*
 * Reactive completion action that dismisses the given progress spinner when it runs, so the dialog
 * closes once the work it covers ends.
 */
package app.settings;

import com.bridania.master.ProgressSpinnerDialog;

import io.reactivex.functions.Action;

public final class DismissSpinnerAction implements Action {
    public final ProgressSpinnerDialog spinner;

    public DismissSpinnerAction(ProgressSpinnerDialog spinner) {
        this.spinner = spinner;
    }

    @Override
    public void run() {
        spinner.dismiss();
    }
}
