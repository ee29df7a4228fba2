/*
 * Immutable protocol-buffer message, built on the Wire runtime, that groups geo, beacon and Wi-Fi
 * sub-settings with a foreground-service flag. Callers fill the inner Builder through chained
 * setters, or seed it from an existing message, and then call build, which goes through the
 * private constructor into the public one. equals and hashCode both walk the four fields in the
 * same order. The hash is cached in the inherited hashCode field after its first use.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AndroidSettings extends Message {
    /**
     * Neither constructor nor build applies this default. A message built without calling
     * foregroundService keeps a null flag, so readers must treat null as this default themselves.
     */
    public static final Boolean DEFAULT_FOREGROUNDSERVICE = false;
    /**
     * Tag numbers 1 to 4 identify the fields in the encoded bytes, so renumbering them breaks
     * reading data written earlier.
     */
    @ProtoField(tag = 1)
    public final AndroidGeoSettings geoSettings;
    @ProtoField(tag = 2)
    public final AndroidBeaconSettings beaconSettings;
    @ProtoField(tag = 3)
    public final AndroidWifiSettings wifiSettings;
    @ProtoField(tag = 4, type = Datatype.BOOL)
    public final Boolean foregroundService;

    public AndroidSettings(AndroidGeoSettings geoSettings, AndroidBeaconSettings beaconSettings, AndroidWifiSettings wifiSettings, Boolean foregroundService) {
        this.geoSettings = geoSettings;
        this.beaconSettings = beaconSettings;
        this.wifiSettings = wifiSettings;
        this.foregroundService = foregroundService;
    }

    private AndroidSettings(Builder builder) {
        // Java requires the delegating this(...) call to come first, so all four fields are
        // assigned before setBuilder receives the builder.
        this(builder.geoSettings, builder.beaconSettings, builder.wifiSettings, builder.foregroundService);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof AndroidSettings)) {
            return false;
        } else {
            AndroidSettings o = (AndroidSettings)other;
            return this.equals(this.geoSettings, o.geoSettings) && this.equals(this.beaconSettings, o.beaconSettings) && this.equals(this.wifiSettings, o.wifiSettings) && this.equals(this.foregroundService, o.foregroundService);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        // Zero marks the cache as empty. A message whose combined hash really is 0, such as one
        // with all four fields null, recomputes the hash on every call.
        if (result == 0) {
            int hash = this.geoSettings != null ? this.geoSettings.hashCode() : 0;
            // Each step multiplies the running value by 37 before adding the next field, so field
            // order changes the result. Null fields add 0.
            hash = hash * 37 + (this.beaconSettings != null ? this.beaconSettings.hashCode() : 0);
            hash = hash * 37 + (this.wifiSettings != null ? this.wifiSettings.hashCode() : 0);
            hash = hash * 37 + (this.foregroundService != null ? this.foregroundService.hashCode() : 0);
            result = hash;
            this.hashCode = hash;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<AndroidSettings> {
        public AndroidGeoSettings geoSettings;
        public AndroidBeaconSettings beaconSettings;
        public AndroidWifiSettings wifiSettings;
        public Boolean foregroundService;

        public Builder() {
        }

        public Builder(AndroidSettings message) {
            super(message);
            if (message != null) {
                this.geoSettings = message.geoSettings;
                this.beaconSettings = message.beaconSettings;
                this.wifiSettings = message.wifiSettings;
                this.foregroundService = message.foregroundService;
            }
        }

        public Builder geoSettings(AndroidGeoSettings geoSettings) {
            this.geoSettings = geoSettings;
            return this;
        }

        public Builder beaconSettings(AndroidBeaconSettings beaconSettings) {
            this.beaconSettings = beaconSettings;
            return this;
        }

        public Builder wifiSettings(AndroidWifiSettings wifiSettings) {
            this.wifiSettings = wifiSettings;
            return this;
        }

        public Builder foregroundService(Boolean foregroundService) {
            this.foregroundService = foregroundService;
            return this;
        }

        public AndroidSettings build() {
            return new AndroidSettings(this);
        }
    }
}
