/*
 * Reacts to the end of a Facebook login started for schedule sync. Cancel closes the progress
 * dialog. An error, or finishing without a user token, closes it and shows the general failure
 * retry dialog. Finishing with a token starts a user data download instead and leaves the dialog
 * open.
 */
package app.lineup.schedule;

import com.bridania.master.ProgressSpinnerDialog;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sync.SyncRetryDialogFragment;
import com.bridania.master.user.UserDataUtils;

public class FacebookSyncCallback implements FacebookFragment.FacebookCallbackListener {

    public final MyScheduleFragment fragment;
    public final ProgressSpinnerDialog progressDialog;

    public FacebookSyncCallback(MyScheduleFragment fragment, ProgressSpinnerDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onCanceled() {
        progressDialog.dismiss();
    }

    @Override
    public void onError() {
        progressDialog.dismiss();
        fragment.showSyncRetryDialog(SyncRetryDialogFragment.GENERAL_FAILED);
    }

    @Override
    public void onFinished() {
        // Check for the user token
        if (CitizenManager.getUserToken() != null) {
            // Register for broadcasts
            fragment.register();
            // register() is called before the download starts, so the fragment is listening before
            // any result can be reported; the returned disposable is kept in the fragment's
            // disposables.
            fragment.disposables.add(UserDataUtils.downloadUserData(fragment.getContext(),
                    CitizenManager.getUserToken(),
                    PreferencesFactory.getGlobalPreferences().getActiveAppId(), false, null));
        } else {
            progressDialog.dismiss();
            fragment.showSyncRetryDialog(SyncRetryDialogFragment.GENERAL_FAILED);
        }
    }
}
