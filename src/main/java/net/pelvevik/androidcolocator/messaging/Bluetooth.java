package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * A non-beacon Bluetooth sighting: the device's MAC address, its signal strength, when it was seen
 * and the raw scan records.
 */
public final class Bluetooth extends Message {
    /**
     * Not applied by this class: a field left unset on the builder stays null in the message.
     */
    public static final ByteString DEFAULT_MAC = ByteString.EMPTY;
    public static final Integer DEFAULT_RSSI = 0;
    public static final Long DEFAULT_TIMESTAMP = 0L;
    public static final List<ByteString> DEFAULT_SCANDATA = Collections.emptyList();
    @ProtoField(tag = 1, type = Datatype.BYTES)
    public final ByteString mac;
    /**
     * SINT32 is zigzag-encoded, so a negative RSSI stays short: -70 becomes 139, two bytes, where
     * plain int32 would take ten.
     */
    @ProtoField(tag = 2, type = Datatype.SINT32)
    public final Integer rssi;
    @ProtoField(tag = 3, type = Datatype.UINT64)
    public final Long timestamp;
    @ProtoField(tag = 4, type = Datatype.BYTES, label = Label.REPEATED)
    public final List<ByteString> scanData;

    public Bluetooth(ByteString mac, Integer rssi, Long timestamp, List<ByteString> scanData) {
        this.mac = mac;
        this.rssi = rssi;
        this.timestamp = timestamp;
        // The message keeps an unmodifiable copy, so later changes to the caller's list cannot
        // change it or its cached hash.
        this.scanData = immutableCopyOf(scanData);
    }

    private Bluetooth(Builder builder) {
        this(builder.mac, builder.rssi, builder.timestamp, builder.scanData);
        this.setBuilder(builder);
    }

    /**
     * Compares the same four fields that hashCode combines; the two must change together.
     */
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Bluetooth)) {
            return false;
        } else {
            Bluetooth o = (Bluetooth)other;
            return this.equals(this.mac, o.mac) && this.equals(this.rssi, o.rssi)
                    && this.equals(this.timestamp, o.timestamp) && this.equals(this.scanData, o.scanData);
        }
    }

    public int hashCode() {
        // The hash is cached in the inherited field and 0 means "not yet computed". This is valid
        // because every field is final.
        int result = this.hashCode;
        if (result == 0) {
            result = this.mac != null ? this.mac.hashCode() : 0;
            result = result * 37 + (this.rssi != null ? this.rssi.hashCode() : 0);
            result = result * 37 + (this.timestamp != null ? this.timestamp.hashCode() : 0);
            result = result * 37 + (this.scanData != null ? this.scanData.hashCode() : 1);
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<Bluetooth> {
        public ByteString mac;
        public Integer rssi;
        public Long timestamp;
        public List<ByteString> scanData;

        public Builder() {
        }

        public Builder(Bluetooth message) {
            super(message);
            // A null message leaves the builder empty, as the no-argument constructor does.
            if (message != null) {
                this.mac = message.mac;
                this.rssi = message.rssi;
                this.timestamp = message.timestamp;
                this.scanData = copyOf(message.scanData);
            }
        }

        public Builder mac(ByteString mac) {
            this.mac = mac;
            return this;
        }

        public Builder rssi(Integer rssi) {
            this.rssi = rssi;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder scanData(List<ByteString> scanData) {
            this.scanData = checkForNulls(scanData);
            return this;
        }

        public Bluetooth build() {
            return new Bluetooth(this);
        }
    }
}
