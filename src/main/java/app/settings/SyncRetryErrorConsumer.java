package app.settings;

import com.bridania.master.settings.SettingsFragment;
import com.bridania.master.sync.SyncRetryDialogFragment;

import io.reactivex.functions.Consumer;

public final class SyncRetryErrorConsumer implements Consumer<Throwable> {
    public final SettingsFragment fragment;

    public SyncRetryErrorConsumer(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Throwable throwable) {
        SyncRetryDialogFragment dialog = SyncRetryDialogFragment.newInstance(2);
        // Request code 730 identifies this dialog's result when it comes back to the settings
        // fragment.
        dialog.setTargetFragment(fragment, 730);
        dialog.show(fragment.getFragmentManager(), "SyncRetryDialogFragment");
    }
}
