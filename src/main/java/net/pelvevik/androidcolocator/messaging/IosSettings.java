/*
 * An immutable Wire protobuf message that groups two nested settings messages with one unsigned
 * 64-bit number, with a Builder to create or edit it. A caller either passes all three values to
 * the public constructor or sets them on the Builder and calls build(). build() goes through the
 * private constructor, so setBuilder can pass builder state to the Message base. equals and
 * hashCode cover every field null-safely, and the hash is cached in the inherited hashCode field
 * after first use.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Settings for iOS Colocator
 */
public final class IosSettings extends Message {

    /**
     * Neither constructor applies this default, so a field that is never set stays null in the
     * built message.
     */
    public static final Long DEFAULT_BACKGROUNDEXTENSION = 0L;

    @ProtoField(tag = 1)
    public final IosGeoSettings geoSettings;

    @ProtoField(tag = 2)
    public final IosBeaconSettings beaconSettings;

    /**
     * UINT64 treats the Java long as unsigned, so a negative value is written as a very large
     * number.
     */
    @ProtoField(tag = 3, type = Message.Datatype.UINT64)
    public final Long backgroundExtension;

    public IosSettings(IosGeoSettings geoSettings, IosBeaconSettings beaconSettings, Long backgroundExtension) {
        this.geoSettings = geoSettings;
        this.beaconSettings = beaconSettings;
        this.backgroundExtension = backgroundExtension;
    }

    /**
     * Only this path calls setBuilder, so unknown fields kept by the builder reach the message;
     * the public constructor leaves them empty.
     */
    private IosSettings(Builder builder) {
        this(builder.geoSettings, builder.beaconSettings, builder.backgroundExtension);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof IosSettings)) return false;
        IosSettings o = (IosSettings) other;
        return equals(geoSettings, o.geoSettings)
                && equals(beaconSettings, o.beaconSettings)
                && equals(backgroundExtension, o.backgroundExtension);
    }

    @Override
    public int hashCode() {
        // Zero means the hash is not yet computed. With all three fields null the result is again
        // 0, so it is recomputed on every call.
        int result = hashCode;
        if (result == 0) {
            result = geoSettings != null ? geoSettings.hashCode() : 0;
            result = result * 37 + (beaconSettings != null ? beaconSettings.hashCode() : 0);
            result = result * 37 + (backgroundExtension != null ? backgroundExtension.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<IosSettings> {

        public IosGeoSettings geoSettings;
        public IosBeaconSettings beaconSettings;
        public Long backgroundExtension;

        public Builder() {
        }

        /**
         * A null source gives an empty builder; otherwise the three fields are copied by
         * reference.
         */
        public Builder(IosSettings message) {
            super(message);
            if (message == null) return;
            this.geoSettings = message.geoSettings;
            this.beaconSettings = message.beaconSettings;
            this.backgroundExtension = message.backgroundExtension;
        }

        public Builder geoSettings(IosGeoSettings iosGeoSettings) {
            this.geoSettings = iosGeoSettings;
            return this;
        }

        public Builder beaconSettings(IosBeaconSettings iosBeaconSettings) {
            this.beaconSettings = iosBeaconSettings;
            return this;
        }

        public Builder backgroundExtension(Long backgroundExtension) {
            this.backgroundExtension = backgroundExtension;
            return this;
        }

        @Override
        public IosSettings build() {
            return new IosSettings(this);
        }
    }

}
