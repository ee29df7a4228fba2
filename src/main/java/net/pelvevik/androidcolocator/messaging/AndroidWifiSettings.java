/*
 * Immutable Wire message for Wi-Fi scanning options: an enabled flag and an interval, a free-form
 * state string, and a second flag and interval pair for rtt. A Builder collects values through
 * chained setters, and build passes them through the private constructor into the public
 * five-argument one. equals and hashCode walk all five fields in declaration order. The hash is
 * cached after the first computation.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AndroidWifiSettings extends Message {
    /**
     * The constructors and build never substitute any of these DEFAULT_ values. They only document
     * the value a reader should assume when a field is null.
     */
    public static final String DEFAULT_STATE = "";
    public static final Boolean DEFAULT_ENABLED = false;
    public static final Long DEFAULT_INTERVAL = 0L;
    public static final Boolean DEFAULT_RTTENABLED = false;
    public static final Long DEFAULT_RTTINTERVAL = 0L;
    @ProtoField(
            tag = 1,
            type = Datatype.BOOL
    )
    public final Boolean enabled;
    /**
     * UINT64 is held in a Java Long, so an encoded value above Long.MAX_VALUE would read back as a
     * negative number. The same holds for rttInterval.
     */
    @ProtoField(
            tag = 2,
            type = Datatype.UINT64
    )
    public final Long interval;
    @ProtoField(
            tag = 3,
            type = Datatype.STRING
    )
    public final String state;
    @ProtoField(
            tag = 4,
            type = Datatype.BOOL
    )
    public final Boolean rttEnabled;
    @ProtoField(
            tag = 5,
            type = Datatype.UINT64
    )
    public final Long rttInterval;

    public AndroidWifiSettings(Boolean enabled, Long interval, String state, Boolean rttEnabled, Long rttInterval) {
        this.enabled = enabled;
        this.interval = interval;
        this.state = state;
        this.rttEnabled = rttEnabled;
        this.rttInterval = rttInterval;
    }

    private AndroidWifiSettings(Builder builder) {
        this(builder.enabled, builder.interval, builder.state, builder.rttEnabled, builder.rttInterval);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof AndroidWifiSettings)) {
            return false;
        } else {
            AndroidWifiSettings o = (AndroidWifiSettings)other;
            return this.equals(this.enabled, o.enabled) && this.equals(this.interval, o.interval) && this.equals(this.state, o.state) && this.equals(this.rttEnabled, o.rttEnabled) && this.equals(this.rttInterval, o.rttInterval);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // Example: enabled = TRUE (hash 1231) with the other four fields null gives 1231 *
            // 37^4 = 2,307,092,191. That overflows int and wraps silently to -1,987,875,105, with
            // no exception.
            int hash = this.enabled != null ? this.enabled.hashCode() : 0;
            hash = hash * 37 + (this.interval != null ? this.interval.hashCode() : 0);
            hash = hash * 37 + (this.state != null ? this.state.hashCode() : 0);
            hash = hash * 37 + (this.rttEnabled != null ? this.rttEnabled.hashCode() : 0);
            hash = hash * 37 + (this.rttInterval != null ? this.rttInterval.hashCode() : 0);
            result = hash;
            this.hashCode = hash;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<AndroidWifiSettings> {
        public Boolean enabled;
        public Long interval;
        public String state;
        public Boolean rttEnabled;
        public Long rttInterval;

        public Builder() {
        }

        /**
         * Passing null yields a builder whose five fields all stay null. Otherwise each field is
         * copied by reference from the message.
         */
        public Builder(AndroidWifiSettings message) {
            super(message);
            if (message != null) {
                this.enabled = message.enabled;
                this.interval = message.interval;
                this.state = message.state;
                this.rttEnabled = message.rttEnabled;
                this.rttInterval = message.rttInterval;
            }
        }

        public Builder enabled(Boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder interval(Long interval) {
            this.interval = interval;
            return this;
        }

        public Builder state(String state) {
            this.state = state;
            return this;
        }

        public Builder rttEnabled(Boolean rttEnabled) {
            this.rttEnabled = rttEnabled;
            return this;
        }

        public Builder rttInterval(Long rttInterval) {
            this.rttInterval = rttInterval;
            return this;
        }

        public AndroidWifiSettings build() {
            return new AndroidWifiSettings(this);
        }
    }
}
