/*
 * An immutable Wire protobuf message of six scalar settings, with a Builder to create or edit it:
 * two unsigned 64-bit counts, two zigzag-encoded signed 32-bit values, a flag and an enum. Values
 * enter either through the public constructor or through the Builder's chained setters and
 * build(). build() also hands builder state to the Message base through setBuilder. equals
 * compares all six fields null-safely, and hashCode folds them with a multiplier of 37, caching
 * the result in the inherited hashCode field. The nested Activity enum supplies the numbers
 * written for activityType.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

/**
 * Standard geolocation settings for iOS Colocator
 */
public final class IosStandardGeoSettings extends Message {

    /**
     * These defaults record the value a reader assumes for an absent field. Neither constructor
     * applies them, so unset fields remain null.
     */
    public static final Long DEFAULT_MAXRUNTIME = 0L;
    public static final Long DEFAULT_MINOFFTIME = 0L;
    public static final Integer DEFAULT_DESIREDACCURACY = 0;
    public static final Integer DEFAULT_DISTANCEFILTER = 0;
    public static final Boolean DEFAULT_PAUSESUPDATES = false;
    public static final Activity DEFAULT_ACTIVITYTYPE = Activity.OTHER;

    @ProtoField(tag = 1, type = Message.Datatype.UINT64)
    public final Long maxRunTime;

    @ProtoField(tag = 2, type = Message.Datatype.UINT64)
    public final Long minOffTime;

    /**
     * SINT32 uses zigzag encoding, so negative values stay small on the wire (-1 encodes as 1)
     * instead of taking ten bytes.
     */
    @ProtoField(tag = 3, type = Message.Datatype.SINT32)
    public final Integer desiredAccuracy;

    @ProtoField(tag = 4, type = Message.Datatype.SINT32)
    public final Integer distanceFilter;

    @ProtoField(tag = 5, type = Message.Datatype.BOOL)
    public final Boolean pausesUpdates;

    @ProtoField(tag = 6, type = Message.Datatype.ENUM)
    public final Activity activityType;

    public IosStandardGeoSettings(Long maxRunTime, Long minOffTime, Integer desiredAccuracy, Integer distanceFilter, Boolean pausesUpdates, Activity activityType) {
        this.maxRunTime = maxRunTime;
        this.minOffTime = minOffTime;
        this.desiredAccuracy = desiredAccuracy;
        this.distanceFilter = distanceFilter;
        this.pausesUpdates = pausesUpdates;
        this.activityType = activityType;
    }

    private IosStandardGeoSettings(Builder builder) {
        this(builder.maxRunTime, builder.minOffTime, builder.desiredAccuracy, builder.distanceFilter, builder.pausesUpdates, builder.activityType);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        // The class is final, so this check matches exactly IosStandardGeoSettings instances. Each
        // field comparison uses the base class's null-safe equals(Object, Object).
        if (!(other instanceof IosStandardGeoSettings)) return false;
        IosStandardGeoSettings o = (IosStandardGeoSettings) other;
        return equals(maxRunTime, o.maxRunTime)
                && equals(minOffTime, o.minOffTime)
                && equals(desiredAccuracy, o.desiredAccuracy)
                && equals(distanceFilter, o.distanceFilter)
                && equals(pausesUpdates, o.pausesUpdates)
                && equals(activityType, o.activityType);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Example: with only maxRunTime=2L set, result starts at Long.hashCode(2)=2. Each of the
        // five null fields after it multiplies by 37 and adds 0, giving 2*37^5 = 138687914, which
        // is then cached.
        if (result == 0) {
            result = maxRunTime != null ? maxRunTime.hashCode() : 0;
            result = result * 37 + (minOffTime != null ? minOffTime.hashCode() : 0);
            result = result * 37 + (desiredAccuracy != null ? desiredAccuracy.hashCode() : 0);
            result = result * 37 + (distanceFilter != null ? distanceFilter.hashCode() : 0);
            result = result * 37 + (pausesUpdates != null ? pausesUpdates.hashCode() : 0);
            result = result * 37 + (activityType != null ? activityType.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    /**
     * The number passed to each constant and returned by getValue is what goes on the wire, not
     * the ordinal. Keep these numbers unique and unchanged so previously encoded data still
     * decodes.
     */
    public enum Activity
            implements ProtoEnum {
        OTHER(0),
        AUTO(1),
        FITNESS(2),
        NAVIGATION(3);

        private final int value;

        private Activity(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public static final class Builder extends Message.Builder<IosStandardGeoSettings> {

        public Long maxRunTime;
        public Long minOffTime;
        public Integer desiredAccuracy;
        public Integer distanceFilter;
        public Boolean pausesUpdates;
        public Activity activityType;

        public Builder() {
        }

        /**
         * A null source gives an empty builder; otherwise all six fields are copied, so single
         * values can be changed before build().
         */
        public Builder(IosStandardGeoSettings message) {
            super(message);
            if (message == null) return;
            this.maxRunTime = message.maxRunTime;
            this.minOffTime = message.minOffTime;
            this.desiredAccuracy = message.desiredAccuracy;
            this.distanceFilter = message.distanceFilter;
            this.pausesUpdates = message.pausesUpdates;
            this.activityType = message.activityType;
        }

        /**
         * Each setter stores its argument, null included, and returns this so calls can chain,
         * e.g. new Builder().maxRunTime(60L).pausesUpdates(true).build().
         */
        public Builder maxRunTime(Long maxRunTime) {
            this.maxRunTime = maxRunTime;
            return this;
        }

        public Builder minOffTime(Long minOffTime) {
            this.minOffTime = minOffTime;
            return this;
        }

        public Builder desiredAccuracy(Integer desiredAccuracy) {
            this.desiredAccuracy = desiredAccuracy;
            return this;
        }

        public Builder distanceFilter(Integer distanceFilter) {
            this.distanceFilter = distanceFilter;
            return this;
        }

        public Builder pausesUpdates(Boolean pausesUpdates) {
            this.pausesUpdates = pausesUpdates;
            return this;
        }

        public Builder activityType(Activity activityType) {
            this.activityType = activityType;
            return this;
        }

        @Override
        public IosStandardGeoSettings build() {
            return new IosStandardGeoSettings(this);
        }
    }

}
