/*
 * Ends the busy indicator once a schedule operation completes. It clears the progress dialog when
 * the operation used one and the pull-to-refresh spinner otherwise, so exactly one of the two is
 * cleared.
 */
package app.lineup.schedule;

import com.bridania.master.ProgressSpinnerDialog;
import com.bridania.master.lineup.schedule.MyScheduleFragment;

import io.reactivex.functions.Action;

public final class ScheduleCompleteAction implements Action {
    public final MyScheduleFragment fragment;
    /**
     * When false, the swipe refresh spinner is the indicator to stop instead of progressDialog.
     */
    public final boolean dismissDialog;
    public final ProgressSpinnerDialog progressDialog;

    public ScheduleCompleteAction(final MyScheduleFragment fragment, final boolean dismissDialog,
                                  final ProgressSpinnerDialog progressDialog) {
        this.fragment = fragment;
        this.dismissDialog = dismissDialog;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        if (dismissDialog) {
            progressDialog.dismiss();
        } else {
            fragment.swipeRefreshLayout.setRefreshing(false);
        }
    }
}
