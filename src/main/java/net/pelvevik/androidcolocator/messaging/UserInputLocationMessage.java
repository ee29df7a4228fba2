/*
 * Holds one location fix, as latitude, longitude and altitude plus x, y and z coordinates and a
 * timestamp, in an immutable Wire protobuf message. Values are gathered on the mutable Builder,
 * whose build() hands itself to the private constructor. That constructor copies each field and
 * then passes the builder to the Message base. Equality and hashing use only the seven fields, and
 * the hash is computed once and cached in the base class's hashCode field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UserInputLocationMessage extends Message {

    /**
     * These are defaults for absent fields, but no constructor here substitutes them, so a field
     * never set on the builder stays null.
     */
    public static final Double DEFAULT_LATITUDE = 0.0;
    public static final Double DEFAULT_LONGITUDE = 0.0;
    public static final Double DEFAULT_ALTITUDE = 0.0;
    public static final Double DEFAULT_X = 0.0;
    public static final Double DEFAULT_Y = 0.0;
    public static final Double DEFAULT_Z = 0.0;

    public static final Long DEFAULT_TIMESTAMP = 0L;

    @ProtoField(tag = 1, type = Datatype.DOUBLE)
    public final Double latitude;

    @ProtoField(tag = 2, type = Datatype.DOUBLE)
    public final Double longitude;

    @ProtoField(tag = 3, type = Datatype.DOUBLE)
    public final Double altitude;

    @ProtoField(tag = 4, type = Datatype.DOUBLE)
    public final Double x;

    @ProtoField(tag = 5, type = Datatype.DOUBLE)
    public final Double y;

    @ProtoField(tag = 6, type = Datatype.DOUBLE)
    public final Double z;

    /**
     * UINT64 is read into a signed Long, so a wire value above Long.MAX_VALUE comes back negative.
     */
    @ProtoField(tag = 7, type = Datatype.UINT64)
    public final Long timestamp;

    public UserInputLocationMessage(Double latitude, Double longitude, Double altitude,
                                    Double x, Double y, Double z, Long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.x = x;
        this.y = y;
        this.z = z;
        this.timestamp = timestamp;
    }

    private UserInputLocationMessage(Builder builder) {
        this(builder.latitude, builder.longitude, builder.altitude,
                builder.x, builder.y, builder.z, builder.timestamp);
        // This runs after the field copies and lets the Message base take over any further state
        // the builder holds.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof UserInputLocationMessage)) return false;
        UserInputLocationMessage o = (UserInputLocationMessage) other;
        // Each field is compared with the base class's two-argument equals. Double equality treats
        // two NaN values as equal, and treats 0.0 and -0.0 as different.
        return equals(latitude, o.latitude)
                && equals(longitude, o.longitude)
                && equals(altitude, o.altitude)
                && equals(x, o.x)
                && equals(y, o.y)
                && equals(z, o.z)
                && equals(timestamp, o.timestamp);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero marks the cache as empty. A message whose hash really is 0, such as one with every
        // field null, recomputes it on each call.
        if (result == 0) {
            result = latitude != null ? latitude.hashCode() : 0;
            // Each step multiplies by 37 before adding the next field, so swapping two field
            // values changes the result; a null field adds 0.
            result = result * 37 + (longitude != null ? longitude.hashCode() : 0);
            result = result * 37 + (altitude != null ? altitude.hashCode() : 0);
            result = result * 37 + (x != null ? x.hashCode() : 0);
            result = result * 37 + (y != null ? y.hashCode() : 0);
            result = result * 37 + (z != null ? z.hashCode() : 0);
            result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<UserInputLocationMessage> {

        public Double latitude;
        public Double longitude;
        public Double altitude;

        public Double x;
        public Double y;
        public Double z;

        public Long timestamp;

        public Builder() {
        }

        /**
         * A null message leaves every field null, the same as the no-argument constructor.
         */
        public Builder(UserInputLocationMessage message) {
            super(message);
            if (message == null) return;
            this.latitude = message.latitude;
            this.longitude = message.longitude;
            this.altitude = message.altitude;
            this.x = message.x;
            this.y = message.y;
            this.z = message.z;
            this.timestamp = message.timestamp;
        }

        public Builder latitude(Double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(Double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder altitude(Double altitude) {
            this.altitude = altitude;
            return this;
        }

        public Builder x(Double x) {
            this.x = x;
            return this;
        }

        public Builder y(Double y) {
            this.y = y;
            return this;
        }

        public Builder z(Double z) {
            this.z = z;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public UserInputLocationMessage build() {
            return new UserInputLocationMessage(this);
        }
    }
}
