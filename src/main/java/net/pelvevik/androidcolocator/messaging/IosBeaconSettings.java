/*
 * Immutable protobuf message grouping three nested messages, a BeaconMonitoring on tag 1 and two
 * BeaconRanging values on tags 2 and 3, assembled through the public constructor or the nested
 * Builder. Equality and hashing delegate to the nested objects' own equals and hashCode, combined
 * in declaration order.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IosBeaconSettings
  extends com.squareup.wire.Message {

  @ProtoField(tag = 1)
  public final BeaconMonitoring monitoring;

  /**
   * This field has the same type as backgroundRanging and only the tag tells the two apart, so
   * swapping the constructor arguments silently swaps them.
   */
  @ProtoField(tag = 2)
  public final BeaconRanging foregroundRanging;

  @ProtoField(tag = 3)
  public final BeaconRanging backgroundRanging;

  public IosBeaconSettings(BeaconMonitoring monitoring, BeaconRanging foregroundRanging, BeaconRanging backgroundRanging) {
    this.monitoring = monitoring;
    this.foregroundRanging = foregroundRanging;
    this.backgroundRanging = backgroundRanging;
  }

  /**
   * Runs the public constructor through this(...) first, then passes the builder to the Message
   * base class.
   */
  private IosBeaconSettings(Builder builder) {
    this(builder.monitoring, builder.foregroundRanging, builder.backgroundRanging);
    setBuilder(builder);
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IosBeaconSettings)) return false;
    IosBeaconSettings o = (IosBeaconSettings) other;
    return equals(monitoring, o.monitoring)
      && equals(foregroundRanging, o.foregroundRanging)
      && equals(backgroundRanging, o.backgroundRanging);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    // The value is stored in the inherited hashCode field on first use, which relies on all three
    // fields being final. A result of 0 is not treated as cached and is recomputed on every call.
    if (result == 0) {
      result = (monitoring != null ? monitoring.hashCode() : 0) * 37
        + (foregroundRanging != null ? foregroundRanging.hashCode() : 0);
      result = result * 37 + (backgroundRanging != null ? backgroundRanging.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder
    extends Message.Builder<IosBeaconSettings> {

    public BeaconMonitoring monitoring;

    public BeaconRanging foregroundRanging;

    public BeaconRanging backgroundRanging;

    public Builder() {
    }

    /**
     * Takes the three references from an existing message, so the nested messages are shared
     * rather than copied; with a null message the builder stays empty.
     */
    public Builder(IosBeaconSettings message) {
      super(message);
      if (message == null) return;
      this.monitoring = message.monitoring;
      this.foregroundRanging = message.foregroundRanging;
      this.backgroundRanging = message.backgroundRanging;
    }

    /**
     * Setters accept null, which leaves that part unset in the built message.
     */
    public final Builder backgroundRanging(BeaconRanging backgroundRanging) {
      this.backgroundRanging = backgroundRanging;
      return this;
    }

    @Override
    public final IosBeaconSettings build() {
      return new IosBeaconSettings(this);
    }

    public final Builder foregroundRanging(BeaconRanging foregroundRanging) {
      this.foregroundRanging = foregroundRanging;
      return this;
    }

    public final Builder monitoring(BeaconMonitoring monitoring) {
      this.monitoring = monitoring;
      return this;
    }
  }
}
