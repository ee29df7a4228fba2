/*
 * Notifies the owner once a FestCountdown reaches zero.
 */
package com.bridania.master.discover.countdown;

public interface FestCountdownCallback {

    void onCountdownFinish();
}
