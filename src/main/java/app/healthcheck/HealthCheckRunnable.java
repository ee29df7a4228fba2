package app.healthcheck;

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
        // Busy-waits until Bluetooth is switched on
        boolean hasBluetooth = Utils.hasBluetoothOn();
        // Spins with no sleep or timeout, holding a thread until Bluetooth turns on.
        while (!hasBluetooth) {
            hasBluetooth = Utils.hasBluetoothOn();
        }
        if (this.fragment.getActivity() != null) {
            this.fragment.refreshHealthChecks();
        }
    }
}
