package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * An iBeacon region: a UUID in its textual form, with an optional major and minor; an unset major
 * or minor matches any value.
 */
public final class BeaconRegion extends Message {
    /**
     * Defaults are never copied into the fields; unset fields stay null.
     */
    public static final String DEFAULT_UUID = "";
    public static final Integer DEFAULT_MAJOR = 0;
    public static final Integer DEFAULT_MINOR = 0;
    @ProtoField(tag = 1, type = Datatype.STRING)
    public final String UUID;
    /**
     * UINT32 in a signed Integer: values above Integer.MAX_VALUE read back as negative. iBeacon
     * major and minor are 16-bit, 0 to 65535.
     */
    @ProtoField(tag = 2, type = Datatype.UINT32)
    public final Integer major;
    @ProtoField(tag = 3, type = Datatype.UINT32)
    public final Integer minor;

    public BeaconRegion(String UUID, Integer major, Integer minor) {
        this.UUID = UUID;
        this.major = major;
        this.minor = minor;
    }

    private BeaconRegion(Builder builder) {
        this(builder.UUID, builder.major, builder.minor);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof BeaconRegion)) {
            return false;
        } else {
            BeaconRegion o = (BeaconRegion)other;
            return this.equals(this.UUID, o.UUID) && this.equals(this.major, o.major) && this.equals(this.minor, o.minor);
        }
    }

    public int hashCode() {
        // Cached in the inherited field; 0 means not yet computed, so a hash of 0 is recomputed
        // each call.
        int result = this.hashCode;
        if (result == 0) {
            result = this.UUID != null ? this.UUID.hashCode() : 0;
            result = result * 37 + (this.major != null ? this.major.hashCode() : 0);
            result = result * 37 + (this.minor != null ? this.minor.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<BeaconRegion> {
        public String UUID;
        public Integer major;
        public Integer minor;

        public Builder() {
        }

        public Builder(BeaconRegion message) {
            super(message);
            // A null message gives an empty builder.
            if (message != null) {
                this.UUID = message.UUID;
                this.major = message.major;
                this.minor = message.minor;
            }
        }

        public Builder UUID(String UUID) {
            this.UUID = UUID;
            return this;
        }

        public Builder major(Integer major) {
            this.major = major;
            return this;
        }

        public Builder minor(Integer minor) {
            this.minor = minor;
            return this;
        }

        public BeaconRegion build() {
            return new BeaconRegion(this);
        }
    }
}
