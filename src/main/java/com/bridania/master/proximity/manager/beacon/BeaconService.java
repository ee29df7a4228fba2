/*
 * Android service that accepts no binding and reacts only to the stop action from the beacon
 * scanning notification, by switching the shared beacon manager back to background scanning.
 */
package com.bridania.master.proximity.manager.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

public class BeaconService extends Service {
    public static final String TAG = "BeaconService";

    public static final String STOP_SERVICE = "stop_service";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service can be restarted with a null intent, so only an explicit stop action
        // does anything here.
        if (intent != null && intent.getAction() != null && intent.getAction().equals(STOP_SERVICE)) {
            FestBeaconManager.init(getApplicationContext());
            FestBeaconManager.getInstance().moveToBackground();
        }
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
