/*
 * Wire message holding one repeated field, the beacon regions to monitor, with a chained Builder,
 * list-wise equals and a cached hashCode.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class BeaconMonitoring extends Message {
    public static final List<BeaconRegion> DEFAULT_REGIONS = Collections.emptyList();
    @ProtoField(
            tag = 1,
            label = Label.REPEATED,
            messageType = BeaconRegion.class
    )
    public final List<BeaconRegion> regions;

    public BeaconMonitoring(List<BeaconRegion> regions) {
        // The list is stored through immutableCopyOf rather than assigned as given, the same as
        // excludeRegions in BeaconFilter.
        this.regions = immutableCopyOf(regions);
    }

    private BeaconMonitoring(BeaconMonitoring.Builder builder) {
        this(builder.regions);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof BeaconMonitoring)) {
            return false;
        } else {
            BeaconMonitoring o = (BeaconMonitoring)other;
            return this.equals(this.regions, o.regions);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // A null list gives 1, the same as an empty list under List.hashCode, so an empty
            // message hashes to 1 and is cached. A single region R gives 31 + R.hashCode().
            result = this.regions != null ? this.regions.hashCode() : 1;
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<BeaconMonitoring> {
        public List<BeaconRegion> regions;

        public Builder() {
        }

        public Builder(BeaconMonitoring message) {
            super(message);
            if (message != null) {
                this.regions = copyOf(message.regions);
            }
        }

        public BeaconMonitoring.Builder regions(List<BeaconRegion> regions) {
            // checkForNulls screens the elements before the list is kept for build.
            this.regions = checkForNulls(regions);
            return this;
        }

        public BeaconMonitoring build() {
            return new BeaconMonitoring(this);
        }
    }
}
