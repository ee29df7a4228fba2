package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * How beacons are ranged: the regions scanned for, which kinds of scan run, the run and rest
 * periods of the scan cycle (milliseconds) and the filter window applied to what is seen.
 */
public final class BeaconRanging extends Message {
    /**
     * Defaults are never copied into the fields; an unset field stays null and readers fall back
     * to these.
     */
    public static final List<BeaconRegion> DEFAULT_REGIONS = Collections.emptyList();
    public static final Boolean DEFAULT_IBEACONSCAN = false;
    public static final Boolean DEFAULT_EDDYSTONESCAN = false;
    public static final Boolean DEFAULT_NONBEACONSCAN = false;
    public static final Long DEFAULT_MAXRUNTIME = 0L;
    public static final Long DEFAULT_MINOFFTIME = 0L;
    @ProtoField(tag = 1, label = Label.REPEATED, messageType = BeaconRegion.class)
    public final List<BeaconRegion> regions;
    @ProtoField(tag = 2, type = Datatype.BOOL)
    public final Boolean iBeaconScan;
    @ProtoField(tag = 3, type = Datatype.BOOL)
    public final Boolean eddystoneScan;
    @ProtoField(tag = 4, type = Datatype.BOOL)
    public final Boolean nonBeaconScan;
    /**
     * A UINT64 held in a signed Long: values above Long.MAX_VALUE read back as negative.
     */
    @ProtoField(tag = 5, type = Datatype.UINT64)
    public final Long maxRunTime;
    @ProtoField(tag = 6, type = Datatype.UINT64)
    public final Long minOffTime;
    @ProtoField(tag = 7)
    public final BeaconFilter filter;

    public BeaconRanging(List<BeaconRegion> regions, Boolean iBeaconScan, Boolean eddystoneScan, Boolean nonBeaconScan, Long maxRunTime, Long minOffTime, BeaconFilter filter) {
        this.regions = immutableCopyOf(regions);
        this.iBeaconScan = iBeaconScan;
        this.eddystoneScan = eddystoneScan;
        this.nonBeaconScan = nonBeaconScan;
        this.maxRunTime = maxRunTime;
        this.minOffTime = minOffTime;
        this.filter = filter;
    }

    private BeaconRanging(Builder builder) {
        this(builder.regions, builder.iBeaconScan, builder.eddystoneScan, builder.nonBeaconScan, builder.maxRunTime, builder.minOffTime, builder.filter);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof BeaconRanging)) {
            return false;
        } else {
            BeaconRanging o = (BeaconRanging)other;
            // Every field takes part; hashCode must use the same set.
            return this.equals(this.regions, o.regions) && this.equals(this.iBeaconScan, o.iBeaconScan)
                    && this.equals(this.eddystoneScan, o.eddystoneScan) && this.equals(this.nonBeaconScan, o.nonBeaconScan)
                    && this.equals(this.maxRunTime, o.maxRunTime) && this.equals(this.minOffTime, o.minOffTime)
                    && this.equals(this.filter, o.filter);
        }
    }

    public int hashCode() {
        // Cached in the inherited field; 0 means not yet computed, so a hash that works out to 0
        // is recomputed each call. The fields are final, so the cache stays valid.
        int result = this.hashCode;
        if (result == 0) {
            // A null regions list starts the hash at 1; other null fields add 0.
            result = this.regions != null ? this.regions.hashCode() : 1;
            // Each step multiplies by 37 and adds the next field; int overflow just wraps.
            result = result * 37 + (this.iBeaconScan != null ? this.iBeaconScan.hashCode() : 0);
            result = result * 37 + (this.eddystoneScan != null ? this.eddystoneScan.hashCode() : 0);
            result = result * 37 + (this.nonBeaconScan != null ? this.nonBeaconScan.hashCode() : 0);
            result = result * 37 + (this.maxRunTime != null ? this.maxRunTime.hashCode() : 0);
            result = result * 37 + (this.minOffTime != null ? this.minOffTime.hashCode() : 0);
            result = result * 37 + (this.filter != null ? this.filter.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<BeaconRanging> {
        public List<BeaconRegion> regions;
        public Boolean iBeaconScan;
        public Boolean eddystoneScan;
        public Boolean nonBeaconScan;
        public Long maxRunTime;
        public Long minOffTime;
        public BeaconFilter filter;

        public Builder() {
        }

        /**
         * A null message gives an empty builder.
         */
        public Builder(BeaconRanging message) {
            super(message);
            if (message != null) {
                this.regions = copyOf(message.regions);
                this.iBeaconScan = message.iBeaconScan;
                this.eddystoneScan = message.eddystoneScan;
                this.nonBeaconScan = message.nonBeaconScan;
                this.maxRunTime = message.maxRunTime;
                this.minOffTime = message.minOffTime;
                this.filter = message.filter;
            }
        }

        public Builder regions(List<BeaconRegion> regions) {
            this.regions = checkForNulls(regions);
            return this;
        }

        public Builder iBeaconScan(Boolean iBeaconScan) {
            this.iBeaconScan = iBeaconScan;
            return this;
        }

        public Builder eddystoneScan(Boolean eddystoneScan) {
            this.eddystoneScan = eddystoneScan;
            return this;
        }

        public Builder nonBeaconScan(Boolean nonBeaconScan) {
            this.nonBeaconScan = nonBeaconScan;
            return this;
        }

        public Builder maxRunTime(Long maxRunTime) {
            this.maxRunTime = maxRunTime;
            return this;
        }

        public Builder minOffTime(Long minOffTime) {
            this.minOffTime = minOffTime;
            return this;
        }

        public Builder filter(BeaconFilter filter) {
            this.filter = filter;
            return this;
        }

        public BeaconRanging build() {
            // No field is required; unset ones stay null in the message.
            return new BeaconRanging(this);
        }
    }
}
