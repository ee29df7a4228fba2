/*
 * Turns a schedule sync response into feedback on the settings screen.
 * ScheduleUtils.handleSyncResponse reduces the response to a result code. Success refreshes the
 * sync button, invalid credentials show the authentication-failed retry dialog, and every other
 * code shows the general-failure dialog.
 */
package app.settings;

import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.settings.SettingsFragment;
import com.bridania.master.sync.SyncRetryDialogFragment;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

public final class SyncResponseConsumer implements Consumer<Response> {
    public final SettingsFragment fragment;

    public SyncResponseConsumer(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Response response) {
        int result = ScheduleUtils.handleSyncResponse(response);
        if (result == ScheduleUtils.SYNC_SUCCESSFUL) {
            fragment.updateScheduleSyncButton();
        } else if (result == ScheduleUtils.SYNC_INVALID_CREDENTIALS) {
            fragment.showSyncRetryDialog(SyncRetryDialogFragment.AUTHENTICATION_FAILED);
        } else {
            fragment.showSyncRetryDialog(SyncRetryDialogFragment.GENERAL_FAILED);
        }
    }
}
