/*
 * Carries the Alert callback back to the screen: when an alert time is set, it redraws the alert
 * text of the holder its AlertClickListener carries.
 */
package com.bridania.master.lineup.artist;

import com.bridania.master.eventalert.Alert;

public class AlertSetListener implements Alert.OnAlertSetCallback {

    public final AlertClickListener listener;

    public AlertSetListener(AlertClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAlertSet(long alertTime) {
        listener.fragment.refreshAlertText(listener.holder.alertText, alertTime);
    }
}
