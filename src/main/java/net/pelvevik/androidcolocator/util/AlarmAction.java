package net.pelvevik.androidcolocator.util;

/**
 * Broadcast actions of the library's alarms and pending intents.
 */
public enum AlarmAction {
    /**
     * Package-prefixed actions, so they do not clash with other apps' broadcasts. toString returns
     * the action string.
     */
    EXPIRE("net.pelvevik.androidcolocator.EXPIRE"),
    ACTION_RECONNECT("net.pelvevik.androidcolocator.RECONNECT"),
    GEO("net.pelvevik.androidcolocator.GEO");

    private final String action;

    AlarmAction(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return action;
    }
}
