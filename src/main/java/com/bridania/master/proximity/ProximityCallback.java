/*
 * Notified when a named, numbered rule triggers; isEntry is true for an entry event.
 */
package com.bridania.master.proximity;

public interface ProximityCallback {

    void triggerRule(String ruleName, boolean isEntry, int ruleId);

}
