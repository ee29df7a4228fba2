package net.pelvevik.androidcolocator.util;

/**
 * Log tags, and the names of the preference file and keys the library keeps its settings under.
 */
public enum LogTag {
    /**
     * Tags for logcat.
     */
    COLO_TAG("CoLocator"),
    CONN_TAG("CoLocator-Connection"),
    RECONN_TAG("CoLocator-Reconnect"),
    GPS_TAG("CoLocator-Location"),
    WIFI_TAG("CoLocator-Wifi"),
    BT_OBSERVER_TAG("CoLocator-BeaconScanner"),
    BT_ADVERTISER_TAG("CoLocator-BeaconAdvertiser"),
    /**
     * From here on these are stored names: renaming one loses the saved URI, device id, clock
     * offset or notification settings.
     */
    PREFERENCE_FILE("net.pelvevik.androidcolocator.settings"),
    URI("uri"),
    DEVICE_ID("deviceId"),
    CLOCK_OFFSET("clockOffset"),
    NOTIFICATION_TEXT("notificationText"),
    NOTIFICATION_ICON("notificationIcon"),
    NOTIFICATION_CHANNEL_ID("notificationChannelId");

    private final String name;

    LogTag(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
