package net.pelvevik.androidcolocator.util;

/**
 * The android.os.Message codes of the data the scanners hand to the engine's message handler.
 */
public enum MessageType {
    /**
     * Values must stay distinct from the ControlMessage codes.
     */
    LOCATION(1),
    USER_LOCATION(2),
    IBEACON(3),
    BLUETOOTH(4),
    EDDYSTONE(5),
    WIFI(6);

    public final int value;

    MessageType(int value) {
        this.value = value;
    }
}
