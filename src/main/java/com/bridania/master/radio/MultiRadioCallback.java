/*
 * Notifies a radio screen that another radio started playback, so it can stop its own stream.
 */
package com.bridania.master.radio;

public interface MultiRadioCallback {
    public void otherRadioStartedPlayback();
}
