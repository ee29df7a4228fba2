/*
 * Carries location-update settings as a Wire protobuf message: a minimum distance (uint32), a
 * minimum time and a batch time (uint64, held in Long), and a Priority enum. Values come through
 * the chaining Builder or the four-argument constructor and are stored as given, so unset fields
 * stay null rather than taking the DEFAULT_ constants. equals and hashCode take all four fields in
 * the same order.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class AndroidGeoSettings extends Message {
    public static final Long DEFAULT_BATCHTIME;
    public static final Integer DEFAULT_MINDISTANCE;
    public static final Long DEFAULT_MINTIME;
    public static final Priority DEFAULT_PRIORITY;
    @ProtoField(tag = 4, type = Datatype.UINT64)
    public final Long batchTime;
    @ProtoField(tag = 1, type = Datatype.UINT32)
    public final Integer minDistance;
    @ProtoField(tag = 2, type = Datatype.UINT64)
    public final Long minTime;
    @ProtoField(tag = 3, type = Datatype.ENUM)
    public final Priority priority;

    /**
     * Each constant carries an explicit wire number from 0 to 3, returned by getValue, so the
     * number sent does not depend on declaration order; HIGH_ACCURACY, number 0, is also the
     * default.
     */
    public enum Priority implements ProtoEnum {
        HIGH_ACCURACY(0),
        BALANCED_POWER_ACCURACY(1),
        LOW_POWER(2),
        NO_POWER(3);
        
        private final int value;

        private Priority(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<AndroidGeoSettings> {
        public Long batchTime;
        public Integer minDistance;
        public Long minTime;
        public Priority priority;

        public Builder() {
        }

        /**
         * All four fields are carried over from the message; a null message leaves a blank
         * builder.
         */
        public Builder(AndroidGeoSettings message) {
            super(message);
            if (message != null) {
                this.minDistance = message.minDistance;
                this.minTime = message.minTime;
                this.priority = message.priority;
                this.batchTime = message.batchTime;
            }
        }

        public final Builder minDistance(Integer minDistance) {
            this.minDistance = minDistance;
            return this;
        }

        public final Builder minTime(Long minTime) {
            this.minTime = minTime;
            return this;
        }

        public final Builder priority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public final Builder batchTime(Long batchTime) {
            this.batchTime = batchTime;
            return this;
        }

        public final AndroidGeoSettings build() {
            return new AndroidGeoSettings(this);
        }
    }

    private AndroidGeoSettings(Builder builder) {
        this(builder.minDistance, builder.minTime, builder.priority, builder.batchTime);
        setBuilder(builder);
    }

    public AndroidGeoSettings(Integer minDistance, Long minTime, Priority priority, Long batchTime) {
        this.minDistance = minDistance;
        this.minTime = minTime;
        this.priority = priority;
        this.batchTime = batchTime;
    }

    static {
        DEFAULT_MINDISTANCE = Integer.valueOf(0);
        DEFAULT_MINTIME = Long.valueOf(0);
        DEFAULT_PRIORITY = Priority.HIGH_ACCURACY;
        // The batch-time default reuses the same Long zero object as the minimum time.
        DEFAULT_BATCHTIME = DEFAULT_MINTIME;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof AndroidGeoSettings) {
            AndroidGeoSettings o = (AndroidGeoSettings) other;
            return equals(this.minDistance, o.minDistance) && equals(this.minTime, o.minTime) && equals(this.priority, o.priority) && equals(this.batchTime, o.batchTime);
        } else {
            return false;
        }
    }

    /**
     * Folds the fields as ((minDistance * 37 + minTime) * 37 + priority) * 37 + batchTime, nulls
     * counting as 0, reusing i and i2 as scratch. For minDistance 10, minTime 0 and the rest null:
     * 10 * 37 = 370, 370 * 37 = 13690, 13690 * 37 = 506530.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            int i;
            int i2;
            if (this.minDistance != null) {
                i = this.minDistance.hashCode();
            } else {
                i = 0;
            }
            i = i * 37;
            if (this.minTime != null) {
                i2 = this.minTime.hashCode();
            } else {
                i2 = 0;
            }
            int i3 = (i + i2) * 37;
            // An enum's hashCode is identity-based, so once a priority is set the cached hash can
            // differ between runs of the process, though it stays the same within one run.
            if (this.priority != null) {
                i = this.priority.hashCode();
            } else {
                i = 0;
            }
            i = (i3 + i) * 37;
            if (this.batchTime != null) {
                i2 = this.batchTime.hashCode();
            } else {
                i2 = 0;
            }
            result = i + i2;
            this.hashCode = result;
        }
        return result;
    }
}
