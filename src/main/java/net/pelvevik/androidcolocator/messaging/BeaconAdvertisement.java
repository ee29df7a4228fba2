/*
 * Wire message describing a beacon transmission: the region identifier to advertise, frequency and
 * power levels, on and off periods, a start time, a repeat flag and an EID sub-message. Two nested
 * enums supply the protocol numbers for frequency and power through getValue. Values flow from the
 * chained Builder through build into the private constructor, which delegates to the public
 * eight-argument one. equals compares all eight fields in declaration order, and hashCode combines
 * them in that same order, caching the result in the inherited hashCode field.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class BeaconAdvertisement extends Message {
    /**
     * These two are blank finals assigned in the static block further down. The numeric and
     * boolean defaults are initialised inline.
     */
    public static final BeaconAdvertisement.Frequency DEFAULT_FREQUENCY;
    public static final BeaconAdvertisement.Power DEFAULT_POWER;
    public static final Long DEFAULT_ONPERIOD = 0L;
    public static final Long DEFAULT_OFFPERIOD = 0L;
    public static final Long DEFAULT_STARTTIME = 0L;
    public static final Boolean DEFAULT_REPEAT = false;
    @ProtoField(tag = 1)
    public final BeaconRegion identifier;
    /**
     * Enum fields travel as numbers. The values given to the Power and Frequency constants are
     * those numbers, so changing them would misread data that already exists.
     */
    @ProtoField(tag = 2, type = Datatype.ENUM)
    public final BeaconAdvertisement.Frequency frequency;
    @ProtoField(tag = 3, type = Datatype.ENUM)
    public final BeaconAdvertisement.Power power;
    /**
     * onPeriod, offPeriod and startTime are UINT64 values held in Long. This class fixes no unit
     * for them, and build supplies no default, so an unset period is null rather than 0.
     */
    @ProtoField(tag = 4, type = Datatype.UINT64)
    public final Long onPeriod;
    @ProtoField(tag = 5, type = Datatype.UINT64)
    public final Long offPeriod;
    @ProtoField(tag = 6, type = Datatype.UINT64)
    public final Long startTime;
    @ProtoField(tag = 7, type = Datatype.BOOL)
    public final Boolean repeat;
    @ProtoField(tag = 8)
    public final EID eid;

    public BeaconAdvertisement(BeaconRegion identifier, BeaconAdvertisement.Frequency frequency, BeaconAdvertisement.Power power, Long onPeriod, Long offPeriod, Long startTime, Boolean repeat, EID eid) {
        this.identifier = identifier;
        this.frequency = frequency;
        this.power = power;
        this.onPeriod = onPeriod;
        this.offPeriod = offPeriod;
        this.startTime = startTime;
        this.repeat = repeat;
        this.eid = eid;
    }

    private BeaconAdvertisement(BeaconAdvertisement.Builder builder) {
        this(builder.identifier, builder.frequency, builder.power, builder.onPeriod, builder.offPeriod, builder.startTime, builder.repeat, builder.eid);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof BeaconAdvertisement)) {
            return false;
        } else {
            BeaconAdvertisement o = (BeaconAdvertisement)other;
            return this.equals(this.identifier, o.identifier) && this.equals(this.frequency, o.frequency) && this.equals(this.power, o.power) && this.equals(this.onPeriod, o.onPeriod) && this.equals(this.offPeriod, o.offPeriod) && this.equals(this.startTime, o.startTime) && this.equals(this.repeat, o.repeat) && this.equals(this.eid, o.eid);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            int hash = this.identifier != null ? this.identifier.hashCode() : 0;
            // Enum hashCode is identity-based in Java. The combined hash of a message with a
            // frequency or power set can therefore differ between runs even for equal messages, so
            // it must not be stored or sent.
            hash = hash * 37 + (this.frequency != null ? this.frequency.hashCode() : 0);
            hash = hash * 37 + (this.power != null ? this.power.hashCode() : 0);
            hash = hash * 37 + (this.onPeriod != null ? this.onPeriod.hashCode() : 0);
            hash = hash * 37 + (this.offPeriod != null ? this.offPeriod.hashCode() : 0);
            hash = hash * 37 + (this.startTime != null ? this.startTime.hashCode() : 0);
            hash = hash * 37 + (this.repeat != null ? this.repeat.hashCode() : 0);
            hash = hash * 37 + (this.eid != null ? this.eid.hashCode() : 0);
            result = hash;
            this.hashCode = hash;
        }

        return result;
    }

    static {
        // Both defaults are the first-declared constants, each with wire number 0.
        DEFAULT_FREQUENCY = BeaconAdvertisement.Frequency.LOW_FREQUENCY;
        DEFAULT_POWER = BeaconAdvertisement.Power.ULTRALOW_POWER;
    }

    /**
     * Each constant's wire number is its constructor argument, read through getValue. Here it
     * equals the ordinal, but only getValue carries the protocol number.
     */
    public static enum Power implements ProtoEnum {
        ULTRALOW_POWER(0),
        LOW_POWER(1),
        MEDIUM_POWER(2),
        HIGH_POWER(3);

        private final int value;

        private Power(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static enum Frequency implements ProtoEnum {
        LOW_FREQUENCY(0),
        BALANCED_FREQUENCY(1),
        HIGH_FREQUENCY(2);

        private final int value;

        private Frequency(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<BeaconAdvertisement> {
        public BeaconRegion identifier;
        public BeaconAdvertisement.Frequency frequency;
        public BeaconAdvertisement.Power power;
        public Long onPeriod;
        public Long offPeriod;
        public Long startTime;
        public Boolean repeat;
        public EID eid;

        public Builder() {
        }

        /**
         * new Builder(null) leaves all eight fields null. Otherwise each field, including the
         * identifier and eid sub-messages, is shared by reference with the source message.
         */
        public Builder(BeaconAdvertisement message) {
            super(message);
            if (message != null) {
                this.identifier = message.identifier;
                this.frequency = message.frequency;
                this.power = message.power;
                this.onPeriod = message.onPeriod;
                this.offPeriod = message.offPeriod;
                this.startTime = message.startTime;
                this.repeat = message.repeat;
                this.eid = message.eid;
            }
        }

        public BeaconAdvertisement.Builder identifier(BeaconRegion identifier) {
            this.identifier = identifier;
            return this;
        }

        public BeaconAdvertisement.Builder frequency(BeaconAdvertisement.Frequency frequency) {
            this.frequency = frequency;
            return this;
        }

        public BeaconAdvertisement.Builder power(BeaconAdvertisement.Power power) {
            this.power = power;
            return this;
        }

        public BeaconAdvertisement.Builder onPeriod(Long onPeriod) {
            this.onPeriod = onPeriod;
            return this;
        }

        public BeaconAdvertisement.Builder offPeriod(Long offPeriod) {
            this.offPeriod = offPeriod;
            return this;
        }

        public BeaconAdvertisement.Builder startTime(Long startTime) {
            this.startTime = startTime;
            return this;
        }

        public BeaconAdvertisement.Builder repeat(Boolean repeat) {
            this.repeat = repeat;
            return this;
        }

        public BeaconAdvertisement.Builder eid(EID eid) {
            this.eid = eid;
            return this;
        }

        /**
         * build performs no checks, so any field left unset, including identifier and eid, reaches
         * the message as null.
         */
        public BeaconAdvertisement build() {
            return new BeaconAdvertisement(this);
        }
    }
}
