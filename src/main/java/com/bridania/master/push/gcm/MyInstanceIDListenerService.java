package com.bridania.master.push.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Token refreshes are handled the same way as a missing token, by starting
 * RegistrationIntentService to fetch and register.
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Start the service call to get the token & register the device
        Intent fetchPushTokenIntent = new Intent(this, RegistrationIntentService.class);
        startService(fetchPushTokenIntent);
    }
}
