/*
 * Receives geofence transition broadcasts and forwards each triggering geofence's request id to
 * ProximityManager as a rule id, with true for an entry, false for an exit, and a signal strength
 * of 0.
 */
package com.bridania.master.proximity.manager.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridania.master.proximity.ProximityManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = GeofenceBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if (geofencingEvent.hasError()) {
            int errorCode = geofencingEvent.getErrorCode();
        } else {
            int transitionType = geofencingEvent.getGeofenceTransition();

            // Transitions other than entry and exit, such as dwell, are ignored.
            if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER || transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();

                // One rule id per triggering geofence, in the order the event lists them.
                int length = triggeringGeofences.size();
                String[] rules = new String[length];

                for (int i = 0; i < triggeringGeofences.size(); i++) {
                    Geofence geofence = triggeringGeofences.get(i);
                    rules[i] = geofence.getRequestId();
                }

                // Request ids are collected first, and if ProximityManager has no instance yet the
                // event is dropped without triggering any rule.
                ProximityManager manager = ProximityManager.getInstance();
                if (manager != null) {
                    for (int i = 0; i < length; i++) {
                        manager.triggerRule(rules[i], transitionType == Geofence.GEOFENCE_TRANSITION_ENTER, 0);
                    }
                }
            }
        }
    }
}
