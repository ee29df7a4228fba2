/*
 * An immutable Wire protobuf message pairing a string with an unsigned 64-bit time, plus a
 * Builder. build() goes through setBuilder while the public constructor does not. equals and
 * hashCode cover both fields, and the hash is cached after first use.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MarkerMessage extends Message {

    public static final String DEFAULT_DATA = "";
    public static final Long DEFAULT_TIME = 0L;

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String data;

    /**
     * UINT64: a negative Java long is written as its unsigned equivalent.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64)
    public final Long time;

    public MarkerMessage(String data, Long time) {
        this.data = data;
        this.time = time;
    }

    private MarkerMessage(Builder builder) {
        this(builder.data, builder.time);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof MarkerMessage)) return false;
        MarkerMessage o = (MarkerMessage) other;
        return equals(data, o.data)
                && equals(time, o.time);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Example: data null and time 5L give 0*37 + Long.hashCode(5) = 5. If both fields are null
        // the result is 0, so it is recomputed on every call.
        if (result == 0) {
            result = data != null ? data.hashCode() : 0;
            result = result * 37 + (time != null ? time.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<MarkerMessage> {
        public String data;
        public Long time;

        public Builder() {
            super();
        }

        /**
         * A null source gives an empty builder; otherwise both fields are copied.
         */
        public Builder(MarkerMessage message) {
            super(message);
            if (message == null) {
                return;
            }
            this.data = message.data;
            this.time = message.time;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder time(Long time) {
            this.time = time;
            return this;
        }

        @Override
        public MarkerMessage build() {
            return new MarkerMessage(this);
        }
    }
}
