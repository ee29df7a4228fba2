/*
 * Wire message carrying a single UINT32 battery value, with a chained Builder, field-wise equals
 * and a cached hashCode.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class Battery extends Message {
    /**
     * build does not apply this default, so a battery that is never set stays null.
     */
    public static final Integer DEFAULT_BATTERY = 0;
    @ProtoField(tag = 1, type = Datatype.UINT32)
    public final Integer battery;

    public Battery(Integer battery) {
        this.battery = battery;
    }

    private Battery(Battery.Builder builder) {
        this(builder.battery);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Battery)) {
            return false;
        } else {
            Battery o = (Battery)other;
            return this.equals(this.battery, o.battery);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // With one field the hash is just Integer.hashCode, so battery = 80 gives 80. A
            // battery of 0 or null hashes to 0, which the cache reads as not yet computed, so that
            // hash is recomputed on each call.
            result = this.battery != null ? this.battery.hashCode() : 0;
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<Battery> {
        public Integer battery;

        public Builder() {
        }

        public Builder(Battery message) {
            super(message);
            if (message != null) {
                this.battery = message.battery;
            }
        }

        public Battery.Builder battery(Integer battery) {
            this.battery = battery;
            return this;
        }

        public Battery build() {
            return new Battery(this);
        }
    }
}
