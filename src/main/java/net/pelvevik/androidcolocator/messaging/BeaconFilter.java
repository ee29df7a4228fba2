/*
 * Wire message that bounds beacon observation with a window size, a maximum observation count and
 * a repeated list of regions to exclude. The Builder holds the list, and build hands it to the
 * constructor. The constructor stores it through immutableCopyOf rather than assigning it
 * directly.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class BeaconFilter extends Message {
    public static final Long DEFAULT_WINDOWSIZE = 0L;
    public static final Integer DEFAULT_MAXOBSERVATIONS = 0;
    /**
     * Collections.emptyList is a shared unmodifiable list, so callers cannot add to this default.
     */
    public static final List<BeaconRegion> DEFAULT_EXCLUDEREGIONS = Collections.emptyList();
    @ProtoField(tag = 1, type = Datatype.UINT64)
    public final Long windowSize;
    @ProtoField(tag = 2, type = Datatype.UINT32)
    public final Integer maxObservations;
    /**
     * REPEATED with messageType declares each list element to be a BeaconRegion message.
     */
    @ProtoField(tag = 3, label = Label.REPEATED, messageType = BeaconRegion.class)
    public final List<BeaconRegion> excludeRegions;

    public BeaconFilter(Long windowSize, Integer maxObservations, List<BeaconRegion> excludeRegions) {
        this.windowSize = windowSize;
        this.maxObservations = maxObservations;
        this.excludeRegions = immutableCopyOf(excludeRegions);
    }

    private BeaconFilter(Builder builder) {
        this(builder.windowSize, builder.maxObservations, builder.excludeRegions);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof BeaconFilter)) {
            return false;
        } else {
            BeaconFilter o = (BeaconFilter)other;
            return this.equals(this.windowSize, o.windowSize) && this.equals(this.maxObservations, o.maxObservations) && this.equals(this.excludeRegions, o.excludeRegions);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            int hash = this.windowSize != null ? this.windowSize.hashCode() : 0;
            hash = hash * 37 + (this.maxObservations != null ? this.maxObservations.hashCode() : 0);
            // A null list adds 1 rather than 0, which is the same as an empty list because
            // List.hashCode starts from 1. With windowSize and maxObservations null and no
            // regions, the result is 0*37*37 + 1 = 1, which is non-zero and so stays cached.
            hash = hash * 37 + (this.excludeRegions != null ? this.excludeRegions.hashCode() : 1);
            result = hash;
            this.hashCode = hash;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<BeaconFilter> {
        public Long windowSize;
        public Integer maxObservations;
        public List<BeaconRegion> excludeRegions;

        public Builder() {
        }

        public Builder(BeaconFilter message) {
            super(message);
            if (message != null) {
                this.windowSize = message.windowSize;
                this.maxObservations = message.maxObservations;
                // The builder takes the message's list through copyOf instead of assigning the
                // field directly.
                this.excludeRegions = copyOf(message.excludeRegions);
            }
        }

        public Builder windowSize(Long windowSize) {
            this.windowSize = windowSize;
            return this;
        }

        public Builder maxObservations(Integer maxObservations) {
            this.maxObservations = maxObservations;
            return this;
        }

        public Builder excludeRegions(List<BeaconRegion> excludeRegions) {
            // The elements pass through checkForNulls, and the list stored here is the one build
            // later hands to immutableCopyOf.
            this.excludeRegions = checkForNulls(excludeRegions);
            return this;
        }

        public BeaconFilter build() {
            return new BeaconFilter(this);
        }
    }
}
