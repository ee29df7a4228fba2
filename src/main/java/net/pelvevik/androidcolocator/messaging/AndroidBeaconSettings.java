/*
 * Groups a repeated list of beacon advertisements (tag 1) with one ranging configuration (tag 3)
 * as a Wire protobuf message. The Builder accumulates both, and build() routes them through the
 * private constructor into the public one, which stores the advertisements through
 * Message.immutableCopyOf. Equality and hashing cover both fields, the list compared element by
 * element.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class AndroidBeaconSettings extends Message {
    /**
     * Empty list a reader can use in place of absent advertisements; the constructors do not
     * substitute it.
     */
    public static final List<BeaconAdvertisement> DEFAULT_ADVERTISEMENTS;
    @ProtoField(tag = 1, label = Label.REPEATED, messageType = BeaconAdvertisement.class)
    public final List<BeaconAdvertisement> advertisements;
    @ProtoField(tag = 3)
    public final BeaconRanging ranging;

    public static final class Builder extends com.squareup.wire.Message.Builder<AndroidBeaconSettings> {
        public List<BeaconAdvertisement> advertisements;
        public BeaconRanging ranging;

        public Builder() {
        }

        public Builder(AndroidBeaconSettings message) {
            super(message);
            if (message != null) {
                this.advertisements = Message.copyOf(message.advertisements);
                this.ranging = message.ranging;
            }
        }

        public final Builder advertisements(List<BeaconAdvertisement> advertisements) {
            // The list goes through checkForNulls before it is stored, so its entries are checked
            // here at set time rather than when build() runs.
            this.advertisements = Message.Builder.checkForNulls(advertisements);
            return this;
        }

        public final Builder ranging(BeaconRanging ranging) {
            this.ranging = ranging;
            return this;
        }

        public final AndroidBeaconSettings build() {
            return new AndroidBeaconSettings(this);
        }
    }

    private AndroidBeaconSettings(Builder builder) {
        this(builder.advertisements, builder.ranging);
        setBuilder(builder);
    }

    /**
     * Both the Builder path and direct construction end here, so the advertisements always pass
     * through immutableCopyOf.
     */
    public AndroidBeaconSettings(List<BeaconAdvertisement> advertisements, BeaconRanging ranging) {
        this.advertisements = Message.immutableCopyOf(advertisements);
        this.ranging = ranging;
    }

    static {
        DEFAULT_ADVERTISEMENTS = Collections.emptyList();
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof AndroidBeaconSettings) {
            AndroidBeaconSettings o = (AndroidBeaconSettings) other;
            return equals(this.advertisements, o.advertisements) && equals(this.ranging, o.ranging);
        } else {
            return false;
        }
    }

    /**
     * Unlike the other fields, a null advertisement list contributes 1 rather than 0, the same as
     * an empty list's hash; with ranging null, both cases give 1 * 37 + 0 = 37.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            int i;
            if (this.advertisements != null) {
                i = this.advertisements.hashCode();
            } else {
                i = 1;
            }
            result = (i * 37) + (this.ranging != null ? this.ranging.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }
}
