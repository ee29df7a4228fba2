/*
 * Records the result of distance measurements to one access point as an immutable Wire protobuf
 * message. It nests a WifiMessage for the access point and holds distance, its standard deviation,
 * and attempted and successful measurement counts beside it. As in the other messages, the Builder
 * collects values, build() passes it to the private constructor, equality compares the five
 * fields, and the hash is cached in the base class.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WifiRTTMessage extends Message {

    /**
     * No constructor substitutes these defaults, so a count or distance never set on the builder
     * stays null.
     */
    public static final Integer DEFAULT_DISTANCE = 0;
    public static final Integer DEFAULT_DISTANCESTDDEV = 0;
    public static final Integer DEFAULT_ATTEMPTEDMEASUREMENTS = 0;
    public static final Integer DEFAULT_SUCCESSFULMEASUREMENTS = 0;

    /**
     * No type is given, so the annotation's default applies to this nested WifiMessage, and
     * equality and hashing recurse into it.
     */
    @ProtoField(tag = 1)
    public final WifiMessage accessPoint;

    /**
     * INT32 stores a negative value as a ten-byte varint, while a non-negative value up to 127
     * takes one byte.
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public final Integer distance;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public final Integer distanceStdDev;

    /**
     * UINT32 is read into a signed Integer, and no relation between the attempted and successful
     * counts is enforced here.
     */
    @ProtoField(tag = 4, type = Datatype.UINT32)
    public final Integer attemptedMeasurements;

    @ProtoField(tag = 5, type = Datatype.UINT32)
    public final Integer successfulMeasurements;


    public WifiRTTMessage(WifiMessage accessPoint,
                          Integer distance, Integer distanceStdDev,
                          Integer attemptedMeasurements, Integer successfulMeasurements) {
        this.accessPoint = accessPoint;

        this.distance = distance;
        this.distanceStdDev = distanceStdDev;

        this.attemptedMeasurements = attemptedMeasurements;
        this.successfulMeasurements = successfulMeasurements;
    }

    private WifiRTTMessage(WifiRTTMessage.Builder builder) {
        this(builder.accessPoint,
                builder.distance, builder.distanceStdDev,
                builder.attemptedMeasurements, builder.successfulMeasurements);
        // This runs after the field copies and lets the Message base take over any further state
        // the builder holds.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof WifiRTTMessage)) return false;
        WifiRTTMessage o = (WifiRTTMessage) other;
        return equals(accessPoint, o.accessPoint)
                && equals(distance, o.distance)
                && equals(distanceStdDev, o.distanceStdDev)
                && equals(attemptedMeasurements, o.attemptedMeasurements)
                && equals(successfulMeasurements, o.successfulMeasurements);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero means not yet computed, so an all-null message, whose hash is 0, is rehashed on
        // every call.
        if (result == 0) {
            // This includes the nested WifiMessage's hash, which contains an enum identity hash,
            // so the result may vary between runs.
            result = accessPoint != null ? accessPoint.hashCode() : 0;
            result = result * 37 + (distance != null ? distance.hashCode() : 0);
            result = result * 37 + (distanceStdDev != null ? distanceStdDev.hashCode() : 0);
            result = result * 37 + (attemptedMeasurements != null ? attemptedMeasurements.hashCode() : 0);
            result = result * 37 + (successfulMeasurements != null ? successfulMeasurements.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<WifiRTTMessage> {

        public WifiMessage accessPoint;
        public Integer distance;
        public Integer distanceStdDev;
        public Integer attemptedMeasurements;
        public Integer successfulMeasurements;

        public Builder() {
        }

        public Builder(WifiRTTMessage message) {
            super(message);
            // A null message leaves every field null.
            if (message == null) return;
            // The reference is copied, so the builder and the source message share the same
            // WifiMessage instance.
            this.accessPoint = message.accessPoint;
            this.distance = message.distance;
            this.distanceStdDev = message.distanceStdDev;
            this.attemptedMeasurements = message.attemptedMeasurements;
            this.successfulMeasurements = message.successfulMeasurements;
        }

        public WifiRTTMessage.Builder accessPoint(WifiMessage accessPoint) {
            this.accessPoint = accessPoint;
            return this;
        }

        public WifiRTTMessage.Builder distance(Integer distance) {
            this.distance = distance;
            return this;
        }

        public WifiRTTMessage.Builder distanceStdDev(Integer distanceStdDev) {
            this.distanceStdDev = distanceStdDev;
            return this;
        }

        public WifiRTTMessage.Builder attemptedMeasurements(Integer attemptedMeasurements) {
            this.attemptedMeasurements = attemptedMeasurements;
            return this;
        }

        public WifiRTTMessage.Builder successfulMeasurements(Integer successfulMeasurements) {
            this.successfulMeasurements = successfulMeasurements;
            return this;
        }

        @Override
        public WifiRTTMessage build() {
            return new WifiRTTMessage(this);
        }
    }
}
