/*
 * Shows the general-failure sync retry dialog for any error and ignores the Throwable itself. The
 * settings fragment is set as the dialog's target with REQUEST_CODE, so the dialog can report back
 * to it. The dialog is shown through the fragment's manager under a fixed tag.
 */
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
        SyncRetryDialogFragment dialog = SyncRetryDialogFragment.newInstance(SyncRetryDialogFragment.GENERAL_FAILED);
        dialog.setTargetFragment(fragment, SyncRetryDialogFragment.REQUEST_CODE);
        dialog.show(fragment.getFragmentManager(), "SyncRetryDialogFragment");
    }
}
