/*
 * Relays Alert's completion back to the event detail fragment.
 */
package com.bridania.master.lineup.event;

import com.bridania.master.eventalert.Alert;

public class AlertSetCallback implements Alert.OnAlertSetCallback {

    public final AlertClickListener alertClickListener;

    public AlertSetCallback(AlertClickListener alertClickListener) {
        this.alertClickListener = alertClickListener;
    }

    @Override
    public void onAlertSet(long eventId) {
        // Relabels the button that started the alert, using the event id Alert reports, through
        // the fragment's refreshAlertText.
        alertClickListener.fragment.refreshAlertText(alertClickListener.button, eventId);
    }
}
