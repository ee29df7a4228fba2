/*
 * Dialog click handler that turns Bluetooth on for the tag selection fragment: it asks the default
 * adapter to enable, closes the dialog, and 500 ms later starts a worker thread that waits for
 * Bluetooth, then shows a toast on the UI thread and, with presence enabled, records analytics and
 * advances onboarding.
 */
package app.push.presence;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Process;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.PushTagSelectionFragment;
import com.bridania.master.util.Utils;

public class BluetoothEnableClickListener implements DialogInterface.OnClickListener {

    public final PushTagSelectionFragment fragment;

    public BluetoothEnableClickListener(PushTagSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Without Bluetooth the dialog closes and the screen stays put.
            dialog.dismiss();
            return;
        }
        // enable() only starts the switch-on, so completion is detected by the polling loop in the
        // worker instead.
        bluetoothAdapter.enable();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                // This Runnable runs on its own worker thread, so the lowered priority applies
                // only to that thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // busy-wait until Bluetooth reports on
                while (!Utils.hasBluetoothOn()) {

                }
                // The fragment may have been detached while waiting; a null activity skips both
                // the toast and navigation.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.onsite_bluetooth_enabled), Toast.LENGTH_SHORT).show();
                            // With presence disabled the user only sees the toast and stays on
                            // this step.
                            if (ProximityManager.getInstance().isPresenceEnabled()) {
                                fragment.trackAnalyticsEvents();
                                fragment.onboardingListener.onClickNext();
                            }
                        }
                    });
                }
            }
        };
        dialog.dismiss();
        // Handler() uses the clicking thread's looper, so the 500 ms delay runs there before the
        // worker thread starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(r).start();
            }
        }, 500);
    }
}
