package net.pelvevik.androidcolocator.util;

/**
 * The android.os.Message codes the engine sends to the scanners' handlers.
 */
public enum ControlMessage {
    /**
     * Codes start at 100, apart from MessageType's 1 to 6, so a handler that gets both kinds can
     * tell them apart.
     */
    GEO_SETTINGS_MESSAGE(100),
    BT_SETTINGS_MESSAGE(101),
    WIFI_SETTINGS_MESSAGE(102),
    STOP_GEO(110),
    STOP_BT(111),
    STOP_WIFI(112),
    STOP_ALL(113),
    BT_TRIGGER_ON(120),
    BT_TRIGGER_OFF(121);

    public final int value;

    ControlMessage(int value) {
        this.value = value;
    }
}
