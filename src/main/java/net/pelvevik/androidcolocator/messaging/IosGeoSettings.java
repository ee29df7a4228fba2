/*
 * Immutable protobuf message pairing a boolean on tag 1 with two nested IosStandardGeoSettings
 * messages on tags 2 and 3, created through the public constructor or the nested Builder. Equality
 * and the cached hash combine all three fields in declaration order.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IosGeoSettings
  extends com.squareup.wire.Message {

  /**
   * No constructor applies this default: a message built without significantUpates holds null, and
   * readers fall back to false themselves.
   */
  public static final Boolean DEFAULT_SIGNIFICANTUPATES = Boolean.FALSE;
  @ProtoField(tag = 1, type = Message.Datatype.BOOL)
  public final Boolean significantUpates;
  /**
   * This field has the same type as backgroundGeo and only the tag separates them, so the two
   * constructor arguments must keep their order.
   */
  @ProtoField(tag = 2)
  public final IosStandardGeoSettings foregroundGeo;
  @ProtoField(tag = 3)
  public final IosStandardGeoSettings backgroundGeo;

  public IosGeoSettings(Boolean significantUpates, IosStandardGeoSettings foregroundGeo, IosStandardGeoSettings backgroundGeo) {
    this.significantUpates = significantUpates;
    this.foregroundGeo = foregroundGeo;
    this.backgroundGeo = backgroundGeo;
  }

  /**
   * Delegates to the public constructor first, as Java requires, then hands the builder to the
   * Message base class.
   */
  private IosGeoSettings(Builder builder) {
    this(builder.significantUpates, builder.foregroundGeo, builder.backgroundGeo);
    setBuilder(builder);
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IosGeoSettings)) return false;
    IosGeoSettings o = (IosGeoSettings) other;
    return equals(significantUpates, o.significantUpates)
      && equals(foregroundGeo, o.foregroundGeo)
      && equals(backgroundGeo, o.backgroundGeo);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With significantUpates true and both nested fields null, the result is 1231*37 = 45547,
      // then 45547*37 = 1685239, which is cached; false gives 1237*37*37 = 1693453.
      result = (significantUpates != null ? significantUpates.hashCode() : 0) * 37
        + (foregroundGeo != null ? foregroundGeo.hashCode() : 0);
      result = result * 37 + (backgroundGeo != null ? backgroundGeo.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder
    extends Message.Builder<IosGeoSettings> {

    public Boolean significantUpates;

    public IosStandardGeoSettings foregroundGeo;

    public IosStandardGeoSettings backgroundGeo;

    public Builder() {
    }

    /**
     * Copies the three fields of an existing message, sharing the nested IosStandardGeoSettings
     * references; a null message leaves the builder empty.
     */
    public Builder(IosGeoSettings message) {
      super(message);
      if (message == null) return;
      this.significantUpates = message.significantUpates;
      this.foregroundGeo = message.foregroundGeo;
      this.backgroundGeo = message.backgroundGeo;
    }

    public final Builder backgroundGeo(IosStandardGeoSettings backgroundGeo) {
      this.backgroundGeo = backgroundGeo;
      return this;
    }

    @Override
    public final IosGeoSettings build() {
      return new IosGeoSettings(this);
    }

    public final Builder foregroundGeo(IosStandardGeoSettings foregroundGeo) {
      this.foregroundGeo = foregroundGeo;
      return this;
    }

    public final Builder significantUpates(Boolean significantUpates) {
      this.significantUpates = significantUpates;
      return this;
    }
  }
}
