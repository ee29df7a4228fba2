/*
 * Carries the schedule sync forward after the Facebook step finishes. When a user token is
 * present, it calls the fragment's register and starts a download of user data for the active app.
 * The download's subscription is added to the fragment's disposables, and the spinner stays up
 * while that work runs. With no token, or on error, it dismisses the spinner and shows the
 * general-failure retry dialog. A cancel only dismisses the spinner.
 */
package app.settings;

import com.bridania.master.ProgressSpinnerDialog;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsFragment;
import com.bridania.master.sync.SyncRetryDialogFragment;
import com.bridania.master.user.UserDataUtils;

/**
 * Callback for the FacebookFragment used for the schedule sync
 */
public class FacebookSyncCallback implements FacebookFragment.FacebookCallbackListener {
    public final SettingsFragment fragment;
    public final ProgressSpinnerDialog spinner;

    public FacebookSyncCallback(SettingsFragment fragment, ProgressSpinnerDialog spinner) {
        super();
        this.fragment = fragment;
        this.spinner = spinner;
    }

    @Override
    public void onFinished() {
        if(CitizenManager.getUserToken() != null){
            fragment.register();
            fragment.disposables.add(UserDataUtils.downloadUserData(fragment.getContext(), CitizenManager.getUserToken(), PreferencesFactory.getGlobalPreferences().getActiveAppId(), false, null));
        } else {
            spinner.dismiss();
            fragment.showSyncRetryDialog(SyncRetryDialogFragment.GENERAL_FAILED);
        }
    }

    @Override
    public void onCanceled() {
        spinner.dismiss();
    }

    @Override
    public void onError() {
        spinner.dismiss();
        fragment.showSyncRetryDialog(SyncRetryDialogFragment.GENERAL_FAILED);
    }
}
