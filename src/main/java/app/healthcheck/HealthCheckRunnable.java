package app.healthcheck;

import android.os.Handler;
import android.os.Looper;

import com.bridania.master.healthcheck.SettingsHealthCheckFragment;
import com.bridania.master.util.Utils;

/**
 * Waits for Bluetooth, then reruns the health checks if the fragment is still attached.
 */
public class HealthCheckRunnable implements Runnable {
    public final SettingsHealthCheckFragment fragment;

    public HealthCheckRunnable(SettingsHealthCheckFragment settingsHealthCheckFragment) {
        this.fragment = settingsHealthCheckFragment;
    }

    @Override
    public void run() {
        // Waits until Bluetooth is switched on, checking again every 100 ms so that the thread is
        // never held, and stops once the fragment is gone.
        boolean hasBluetooth = Utils.hasBluetoothOn();
        if (!hasBluetooth) {
            if (this.fragment.getActivity() != null) {
                new Handler(Looper.getMainLooper()).postDelayed(this, 100);
            }
            return;
        }
        if (this.fragment.getActivity() != null) {
            this.fragment.refreshHealthChecks();
        }
    }
}
