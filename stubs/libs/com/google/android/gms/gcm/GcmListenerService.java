/*
 * Stand-in for Google Cloud Messaging's listener service (play-services-gcm is not served): a
 * plain Service. Started with a downstream message, as the push service would start it, it hands
 * the message to onMessageReceived: the sender from the "from" extra and the data from the other
 * extras.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            Bundle data = new Bundle(intent.getExtras());
            String from = data.getString("from", "");
            data.remove("from");
            // This runs on the calling thread here, whereas the library calls it on a background
            // thread.
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
