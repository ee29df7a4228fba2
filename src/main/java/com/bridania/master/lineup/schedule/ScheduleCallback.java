/*
 * Declares a single callback method for reacting to a click on the lineup.
 */
package com.bridania.master.lineup.schedule;

public interface ScheduleCallback {

    void onClickLineup();
}
