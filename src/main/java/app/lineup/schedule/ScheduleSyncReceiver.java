/*
 * Listens for the broadcasts of the schedule sync chain, which downloads user data and then
 * uploads the schedule, and drives the fragment through them. A finished download starts the
 * upload and keeps listening. Every other action unregisters and clears whichever busy indicator
 * was used. It then reports failure, marks sync as logged in and reloads, or simply stops.
 */
package app.lineup.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bridania.master.ProgressSpinnerDialog;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sync.SyncRetryDialogFragment;
import com.bridania.master.user.UserDataUtils;

import app.broadcast.TextHelper;

public class ScheduleSyncReceiver extends BroadcastReceiver {

    public final MyScheduleFragment fragment;
    /**
     * Chooses which indicator to clear: progressDialog when true, the swipe refresh spinner when
     * false.
     */
    public final boolean showDialog;
    public final ProgressSpinnerDialog progressDialog;

    public ScheduleSyncReceiver(MyScheduleFragment fragment, boolean showDialog, ProgressSpinnerDialog progressDialog) {
        this.fragment = fragment;
        this.showDialog = showDialog;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is ignored entirely, which leaves the receiver registered
        // and the indicator running.
        if (action != null) {
            if (action.equals("user_data_download_complete")) {
                // The receiver stays registered here so that the upload complete or failed actions
                // handled below can still reach it.
                fragment.disposables.add(UserDataUtils.uploadUserScheduleData(fragment.getContext(), null));
            } else if (action.equals("user_data_download_failed")) {
                fragment.unRegisterReceiver();
                // Hide the progress spinner
                if (showDialog) {
                    progressDialog.dismiss();
                } else {
                    fragment.swipeRefreshLayout.setRefreshing(false);
                }
                fragment.showSyncRetryDialog(SyncRetryDialogFragment.GENERAL_FAILED);
            } else if (action.equals("user_schedule_data_upload_complete")) {
                fragment.unRegisterReceiver();
                // Hide the progress spinner
                if (showDialog) {
                    progressDialog.dismiss();
                } else {
                    fragment.swipeRefreshLayout.setRefreshing(false);
                }
                // Only a completed upload marks sync as logged in, reloads the schedule under a
                // fresh random key, and hides both the sync banner and the website button.
                PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(true);
                ModelCore.getCore().requestDataSet(TextHelper.newBuilder("MySchedule")
                        .append(Math.random())
                        .toString(), fragment);
                fragment.scheduleList.removeHeaderView(fragment.syncBannerView);
                fragment.syncWebsiteButton.setVisibility(View.GONE);
            } else if (action.equals("user_schedule_data_upload_failed")) {
                fragment.unRegisterReceiver();
                // Hide the progress spinner
                if (showDialog) {
                    progressDialog.dismiss();
                } else {
                    fragment.swipeRefreshLayout.setRefreshing(false);
                }
                fragment.showSyncRetryDialog(SyncRetryDialogFragment.GENERAL_FAILED);
            } else {
                // Any other action ends the chain quietly: the indicator is cleared but no retry
                // dialog is shown.
                fragment.unRegisterReceiver();
                // Hide the progress spinner
                if (showDialog) {
                    progressDialog.dismiss();
                } else {
                    fragment.swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }
}
