/*
 * Describes one Wi-Fi access point observation as an immutable Wire protobuf message. It carries
 * identifiers, signal strength, frequencies, a timestamp, a channel width and an rttResponder
 * flag. Fields are set on the public Builder and copied by build() through the private
 * constructor, which then gives the builder to the Message base. ChannelWidth maps each width to
 * its protobuf enum number. Equality compares all nine fields, and hashCode folds them into a
 * value cached in the base class.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class WifiMessage extends Message {

    /**
     * No constructor applies these defaults, so an unset field stays null rather than taking these
     * values.
     */
    public static final String DEFAULT_BSSID = "";
    public static final String DEFAULT_SSID = "";

    public static final Integer DEFAULT_RSSI = 0;
    public static final Integer DEFAULT_FREQUENCY = 0;

    public static final Long DEFAULT_TIMESTAMP = 0L;

    public static final Integer DEFAULT_CENTERFREQ0 = 0;
    public static final Integer DEFAULT_CENTERFREQ1 = 0;

    /**
     * The default is CHANNEL_WIDTH_160MHZ, the first constant, whose wire value is 1.
     */
    public static final ChannelWidth DEFAULT_CHANNELWIDTH = ChannelWidth.CHANNEL_WIDTH_160MHZ;
    public static final Boolean DEFAULT_RTTRESPONDER = false;


    @ProtoField(tag = 1, type = Datatype.STRING)
    public final String bssid;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String ssid;

    /**
     * SINT32 uses zigzag encoding, so a small negative reading such as -60 (zigzag 119) fits in
     * one byte, where a negative INT32 would take ten.
     */
    @ProtoField(tag = 3, type = Datatype.SINT32)
    public final Integer rssi;

    /**
     * UINT32 is read into a signed Integer, so a wire value above Integer.MAX_VALUE comes back
     * negative; the same holds for centerFreq0 and centerFreq1.
     */
    @ProtoField(tag = 4, type = Datatype.UINT32)
    public final Integer frequency;

    @ProtoField(tag = 5, type = Datatype.UINT64)
    public final Long timestamp;

    @ProtoField(tag = 6, type = Datatype.UINT32)
    public final Integer centerFreq0;

    @ProtoField(tag = 7, type = Datatype.UINT32)
    public final Integer centerFreq1;

    @ProtoField(tag = 8, type = Datatype.ENUM)
    public final ChannelWidth channelWidth;

    @ProtoField(tag = 9, type = Datatype.BOOL)
    public final Boolean rttResponder;

    /**
     * Each constant carries its own wire number, which differs from its ordinal:
     * CHANNEL_WIDTH_160MHZ has ordinal 0 but is sent as 1, and CHANNEL_WIDTH_80MHZ is sent as 4.
     * Reordering the constants leaves the encoding alone, but changing a number changes it.
     */
    public enum ChannelWidth implements ProtoEnum {
        CHANNEL_WIDTH_160MHZ(1),
        CHANNEL_WIDTH_20MHZ(2),
        CHANNEL_WIDTH_40MHZ(3),
        CHANNEL_WIDTH_80MHZ(4),
        CHANNEL_WIDTH_80MHZ_PLUS_MHZ(5);

        private final int value;

        ChannelWidth(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public WifiMessage(String bssid, String ssid, Integer rssi, Integer frequency, Long timestamp,
                       Integer centerFreq0, Integer centerFreq1, ChannelWidth channelWidth,
                       Boolean rttResponder) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.rssi = rssi;
        this.frequency = frequency;
        this.timestamp = timestamp;
        this.centerFreq0 = centerFreq0;
        this.centerFreq1 = centerFreq1;
        this.channelWidth = channelWidth;
        this.rttResponder = rttResponder;
    }

    private WifiMessage(WifiMessage.Builder builder) {
        this(builder.bssid, builder.ssid, builder.rssi, builder.frequency, builder.timestamp,
                builder.centerFreq0, builder.centerFreq1, builder.channelWidth, builder.rttResponder);
        // This runs after the field copies and lets the Message base take over any further state
        // the builder holds.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WifiMessage)) return false;
        WifiMessage o = (WifiMessage) other;
        // Each comparison goes through the base class's two-argument equals, and channelWidth
        // matches only the same enum constant.
        return equals(bssid, o.bssid)
                && equals(ssid, o.ssid)
                && equals(rssi, o.rssi)
                && equals(frequency, o.frequency)
                && equals(timestamp, o.timestamp)
                && equals(centerFreq0, o.centerFreq0)
                && equals(centerFreq1, o.centerFreq1)
                && equals(channelWidth, o.channelWidth)
                && equals(rttResponder, o.rttResponder);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero marks the cache as empty, so a message whose hash comes out as 0, for example one
        // with all fields null, recomputes it each time.
        if (result == 0) {
            result = bssid != null ? bssid.hashCode() : 0;
            result = result * 37 + (ssid != null ? ssid.hashCode() : 0);
            result = result * 37 + (rssi != null ? rssi.hashCode() : 0);
            result = result * 37 + (frequency != null ? frequency.hashCode() : 0);
            result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
            result = result * 37 + (centerFreq0 != null ? centerFreq0.hashCode() : 0);
            result = result * 37 + (centerFreq1 != null ? centerFreq1.hashCode() : 0);
            // An enum's hashCode is Object's identity hash, so this result can differ between runs
            // of the program even for equal messages.
            result = result * 37 + (channelWidth != null ? channelWidth.hashCode() : 0);
            result = result * 37 + (rttResponder != null ? rttResponder.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<WifiMessage> {

        public String bssid;
        public String ssid;
        public Integer rssi;
        public Integer frequency;
        public Long timestamp;
        public Integer centerFreq0;
        public Integer centerFreq1;
        public ChannelWidth channelWidth;
        public Boolean rttResponder;

        public Builder() {
        }

        public Builder(WifiMessage message) {
            super(message);
            // A null message leaves every field null, as with the no-argument constructor.
            if (message == null) return;
            this.bssid = message.bssid;
            this.ssid = message.ssid;
            this.rssi = message.rssi;
            this.frequency = message.frequency;
            this.timestamp = message.timestamp;
            this.centerFreq0 = message.centerFreq0;
            this.centerFreq1 = message.centerFreq1;
            this.channelWidth = message.channelWidth;
            this.rttResponder = message.rttResponder;
        }

        public Builder bssid(String bssid) {
            this.bssid = bssid;
            return this;
        }

        public Builder ssid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder rssi(Integer rssi) {
            this.rssi = rssi;
            return this;
        }

        public Builder frequency(Integer frequency) {
            this.frequency = frequency;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder centerFreq0(Integer centerFreq0) {
            this.centerFreq0 = centerFreq0;
            return this;
        }

        public Builder centerFreq1(Integer centerFreq1) {
            this.centerFreq1 = centerFreq1;
            return this;
        }

        public Builder channelWidth(ChannelWidth channelWidth) {
            this.channelWidth = channelWidth;
            return this;
        }

        public Builder rttResponder(Boolean rttResponder) {
            this.rttResponder = rttResponder;
            return this;
        }

        @Override
        public WifiMessage build() {
            return new WifiMessage(this);
        }
    }
}
