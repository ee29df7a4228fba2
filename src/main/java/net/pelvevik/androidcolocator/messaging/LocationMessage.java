/*
 * An immutable Wire protobuf message holding one position fix, with a Builder to assemble it:
 * seven doubles, an unsigned 64-bit timestamp and a boolean flag. A caller fills the Builder field
 * by field and calls build(), which goes through the private constructor and setBuilder, or passes
 * all nine values straight to the public constructor. equals and hashCode cover all nine fields in
 * declaration order, and the hash is cached in the inherited hashCode field. Wire encoding follows
 * the tag number on each field, and those tags do not follow declaration order.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class LocationMessage extends Message {

    /**
     * These defaults are for reference only; nothing here substitutes them, so a field that is
     * never set remains null rather than 0.0 or false.
     */
    public static final Double DEFAULT_LATITUDE = 0.0;
    public static final Double DEFAULT_LONGITUDE = 0.0;
    public static final Double DEFAULT_ALTITUDE = 0.0;
    public static final Double DEFAULT_HORIZONTALACCURACY = 0.0;
    public static final Double DEFAULT_VERTICALACCURACY = 0.0;
    public static final Double DEFAULT_COURSE = 0.0;
    public static final Double DEFAULT_SPEED = 0.0;
    public static final Long DEFAULT_TIMESTAMP = 0L;
    public static final Boolean DEFAULT_ISMOCKLOCATION = false;

    @ProtoField(tag = 1, type = Message.Datatype.DOUBLE)
    public final Double latitude;

    @ProtoField(tag = 2, type = Message.Datatype.DOUBLE)
    public final Double longitude;

    /**
     * altitude takes tag 5 while horizontalAccuracy and timestamp hold tags 3 and 4. The tag, not
     * the position in the class, identifies the field on the wire, so renumbering breaks decoding
     * of existing data.
     */
    @ProtoField(tag = 5, type = Message.Datatype.DOUBLE)
    public final Double altitude;

    @ProtoField(tag = 3, type = Message.Datatype.DOUBLE)
    public final Double horizontalAccuracy;

    @ProtoField(tag = 6, type = Message.Datatype.DOUBLE)
    public final Double verticalAccuracy;

    @ProtoField(tag = 7, type = Message.Datatype.DOUBLE)
    public final Double course;

    @ProtoField(tag = 8, type = Message.Datatype.DOUBLE)
    public final Double speed;

    /**
     * UINT64 treats the Java long as unsigned, so a negative value would encode as a very large
     * number. This class does not fix the units.
     */
    @ProtoField(tag = 4, type = Message.Datatype.UINT64)
    public final Long timestamp;

    @ProtoField(tag = 9, type = Message.Datatype.BOOL)
    public final Boolean isMockLocation;

    /**
     * Arguments follow declaration order, not tag order. Seven of them share the type Double, so a
     * swapped pair still compiles.
     */
    public LocationMessage(Double latitude, Double longitude, Double altitude, Double horizontalAccuracy, Double verticalAccuracy, Double course, Double speed, Long timestamp, Boolean isMockLocation) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
        this.course = course;
        this.speed = speed;
        this.timestamp = timestamp;
        this.isMockLocation = isMockLocation;
    }

    /**
     * Only this path calls setBuilder, so unknown fields kept by the builder reach the message;
     * the public constructor leaves them empty.
     */
    private LocationMessage(Builder builder) {
        this(builder.latitude, builder.longitude, builder.altitude, builder.horizontalAccuracy, builder.verticalAccuracy, builder.course, builder.speed, builder.timestamp, builder.isMockLocation);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof LocationMessage)) return false;
        LocationMessage o = (LocationMessage) other;
        // Doubles are compared with Double.equals, so NaN equals NaN while 0.0 and -0.0 count as
        // different.
        return equals(latitude, o.latitude)
                && equals(longitude, o.longitude)
                && equals(altitude, o.altitude)
                && equals(horizontalAccuracy, o.horizontalAccuracy)
                && equals(verticalAccuracy, o.verticalAccuracy)
                && equals(course, o.course)
                && equals(speed, o.speed)
                && equals(timestamp, o.timestamp)
                && equals(isMockLocation, o.isMockLocation);
    }

    @Override
    public int hashCode() {
        // Zero marks the cache as empty. Example: a message with only isMockLocation=true stays 0
        // through eight null fields, then adds Boolean.TRUE.hashCode()=1231, giving 1231.
        int result = hashCode;
        if (result == 0) {
            result = latitude != null ? latitude.hashCode() : 0;
            result = result * 37 + (longitude != null ? longitude.hashCode() : 0);
            result = result * 37 + (altitude != null ? altitude.hashCode() : 0);
            result = result * 37 + (horizontalAccuracy != null ? horizontalAccuracy.hashCode() : 0);
            result = result * 37 + (verticalAccuracy != null ? verticalAccuracy.hashCode() : 0);
            result = result * 37 + (course != null ? course.hashCode() : 0);
            result = result * 37 + (speed != null ? speed.hashCode() : 0);
            result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
            result = result * 37 + (isMockLocation != null ? isMockLocation.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<LocationMessage> {
        public Double latitude;
        public Double longitude;
        public Double altitude;
        public Double horizontalAccuracy;
        public Double verticalAccuracy;
        public Double course;
        public Double speed;
        public Long timestamp;
        public Boolean isMockLocation;

        public Builder() {
            super();
        }

        /**
         * A null source returns an empty builder; otherwise all nine fields are copied, so editing
         * one value and rebuilding leaves the source message unchanged.
         */
        public Builder(LocationMessage message) {
            super(message);
            if (message == null) {
                return;
            }
            this.latitude = message.latitude;
            this.longitude = message.longitude;
            this.altitude = message.altitude;
            this.horizontalAccuracy = message.horizontalAccuracy;
            this.verticalAccuracy = message.verticalAccuracy;
            this.course = message.course;
            this.speed = message.speed;
            this.timestamp = message.timestamp;
            this.isMockLocation = message.isMockLocation;
        }

        /**
         * Each setter stores the value as given, null included, and returns this for chaining.
         */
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

        public Builder horizontalAccuracy(Double horizontalAccuracy) {
            this.horizontalAccuracy = horizontalAccuracy;
            return this;
        }

        public Builder verticalAccuracy(Double verticalAccuracy) {
            this.verticalAccuracy = verticalAccuracy;
            return this;
        }

        public Builder course(Double course) {
            this.course = course;
            return this;
        }

        public Builder speed(Double speed) {
            this.speed = speed;
            return this;
        }

        public Builder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder isMockLocation(Boolean isMockLocation) {
            this.isMockLocation = isMockLocation;
            return this;
        }

        @Override
        public LocationMessage build() {
            return new LocationMessage(this);
        }
    }
}
