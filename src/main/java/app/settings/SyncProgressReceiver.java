/*
 * Drives the later steps of the schedule sync from broadcast actions. A completed download starts
 * an upload of this device's schedule data, tracked in the fragment's disposables, and keeps the
 * receiver and spinner in place for the upload broadcasts. Every other action ends the flow: the
 * fragment unregisters the receiver and the spinner is dismissed. A successful upload also marks
 * the active app as sync-logged-in and refreshes the sync button. Both failure actions show the
 * general retry dialog, and an unknown action simply ends the flow.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridania.master.ProgressSpinnerDialog;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsFragment;
import com.bridania.master.sync.SyncRetryDialogFragment;
import com.bridania.master.user.UserDataUtils;

/**
 * Listens for user data sync broadcasts and updates the UI accordingly
 */
public class SyncProgressReceiver extends BroadcastReceiver {
    public final SettingsFragment fragment;
    public final ProgressSpinnerDialog spinner;

    public SyncProgressReceiver(SettingsFragment fragment, ProgressSpinnerDialog spinner) {
        super();
        this.fragment = fragment;
        this.spinner = spinner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // An intent with no action is ignored, which leaves both the receiver and the spinner as
        // they are.
        if (action != null) {
            if (action.equals("user_data_download_complete")) {
                // your data has been downloaded, now upload data from current device
                fragment.disposables.add(UserDataUtils.uploadUserScheduleData(fragment.getContext(), null));
            } else if (action.equals("user_data_download_failed")) {
                fragment.unRegisterReceiver();
                spinner.dismiss();
                fragment.showSyncRetryDialog(SyncRetryDialogFragment.GENERAL_FAILED);
            } else if (action.equals("user_schedule_data_upload_complete")) {
                // your data is all uploaded
                fragment.unRegisterReceiver();
                spinner.dismiss();
                // The flag is set before the button is refreshed, so a refresh that reads it sees
                // the logged-in state.
                PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(true);
                fragment.updateScheduleSyncButton();
            } else if (action.equals("user_schedule_data_upload_failed")){
                fragment.unRegisterReceiver();
                spinner.dismiss();
                fragment.showSyncRetryDialog(SyncRetryDialogFragment.GENERAL_FAILED);
            } else {
                fragment.unRegisterReceiver();
                spinner.dismiss();
            }
        }
    }
}
