package app.settings;

import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.settings.SettingsFragment;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

public final class SyncResponseConsumer implements Consumer<Response> {
    public final SettingsFragment fragment;

    public SyncResponseConsumer(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Response response) {
        // Result 0 means success, 2 selects retry dialog mode 1, and any other value selects mode
        // 2.
        int result = ScheduleUtils.handleSyncResponse(response);
        if (result == 0) {
            fragment.updateScheduleSyncButton();
        } else if (result == 2) {
            fragment.showSyncRetryDialog(1);
        } else {
            fragment.showSyncRetryDialog(2);
        }
    }
}
