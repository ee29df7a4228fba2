/*
 * Immutable protobuf message holding two booleans and three enum fields, with each enum nested
 * here and mapped to its wire number through ProtoEnum.getValue. Values arrive through the public
 * constructor or the Builder, whose chainable setters fill its public fields until build() passes
 * it to the private constructor. Unset fields stay null: the DEFAULT_ constants name fallback
 * values, but nothing here applies them.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class IosCapability
  extends com.squareup.wire.Message {

  public static final Boolean DEFAULT_LOCATIONSERVICES = Boolean.FALSE;

  /**
   * Each enum default is the constant whose wire number is 1, the lowest number these enums
   * define.
   */
  public static final LocationAuthStatus DEFAULT_LOCATIONAUTHSTATUS = LocationAuthStatus.NOT_DETERMINED;

  public static final BluetoothHardware DEFAULT_BLUETOOTHHARDWARE = BluetoothHardware.OFF;

  public static final BatteryState DEFAULT_BATTERYSTATE = BatteryState.NOT_DEFINED;

  public static final Boolean DEFAULT_LOWPOWERMODE = Boolean.FALSE;

  @ProtoField(tag = 1, type = Message.Datatype.BOOL)
  public final Boolean locationServices;
  @ProtoField(tag = 2, type = Message.Datatype.ENUM)
  public final LocationAuthStatus locationAuthStatus;
  @ProtoField(tag = 3, type = Message.Datatype.ENUM)
  public final BluetoothHardware bluetoothHardware;
  @ProtoField(tag = 4, type = Message.Datatype.ENUM)
  public final BatteryState batteryState;
  @ProtoField(tag = 5, type = Message.Datatype.BOOL)
  public final Boolean lowPowerMode;

  public IosCapability(Boolean locationServices, LocationAuthStatus locationAuthStatus, BluetoothHardware bluetoothHardware, BatteryState batteryState, Boolean lowPowerMode) {
    this.locationServices = locationServices;
    this.locationAuthStatus = locationAuthStatus;
    this.bluetoothHardware = bluetoothHardware;
    this.batteryState = batteryState;
    this.lowPowerMode = lowPowerMode;
  }

  /**
   * this(...) must come first, so setBuilder runs once the five fields are set.
   */
  private IosCapability(Builder builder) {
    this(builder.locationServices, builder.locationAuthStatus, builder.bluetoothHardware, builder.batteryState, builder.lowPowerMode);
    setBuilder(builder);
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IosCapability)) return false;
    IosCapability o = (IosCapability) other;
    // Enum fields compare by identity and booleans by value, and the check stops at the first
    // field that differs.
    return equals(locationServices, o.locationServices)
      && equals(locationAuthStatus, o.locationAuthStatus)
      && equals(bluetoothHardware, o.bluetoothHardware)
      && equals(batteryState, o.batteryState)
      && equals(lowPowerMode, o.lowPowerMode);
  }

  /**
   * Boolean contributes 1231 for true and 1237 for false, but enums contribute their identity
   * hash, so the cached value can differ between runs of the process and is only meaningful within
   * one.
   */
  @Override
  public final int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = (locationServices != null ? locationServices.hashCode() : 0) * 37
        + (locationAuthStatus != null ? locationAuthStatus.hashCode() : 0);
      result = result * 37 + (bluetoothHardware != null ? bluetoothHardware.hashCode() : 0);
      result = result * 37 + (batteryState != null ? batteryState.hashCode() : 0);
      result = result * 37 + (lowPowerMode != null ? lowPowerMode.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Wire numbers start at 1, so getValue equals ordinal()+1: CHARGING has ordinal 2 and value 3.
   * Reordering constants changes the ordinals but not the numbers written.
   */
  public enum BatteryState
    implements ProtoEnum {
    NOT_DEFINED(1),
    UNPLUGGED(2),
    CHARGING(3),
    FULL(4);

    private final int value;

    BatteryState(int value) {
      this.value = value;
    }

    public final int getValue() {
      return value;
    }
  }

  /**
   * Six states numbered 1 to 6; getValue, not ordinal, gives the number written to the wire, so
   * UNAUTHORIZED gives 4.
   */
  public enum BluetoothHardware
    implements ProtoEnum {
    OFF(1),
    ON(2),
    RESETTING(3),
    UNAUTHORIZED(4),
    UNKNOWN(5),
    UNSUPPORTED(6);

    private final int value;

    BluetoothHardware(int value) {
      this.value = value;
    }

    public final int getValue() {
      return value;
    }
  }

  /**
   * Numbers run from 1 to 5, and a new state needs an unused number so that existing encoded
   * values keep their meaning.
   */
  public enum LocationAuthStatus
    implements ProtoEnum {
    NOT_DETERMINED(1),
    RESTRICTED(2),
    DENIED(3),
    ALWAYS(4),
    IN_USE(5);

    private final int value;

    LocationAuthStatus(int value) {
      this.value = value;
    }

    public final int getValue() {
      return value;
    }
  }

  public static final class Builder
    extends Message.Builder<IosCapability> {

    public Boolean locationServices;

    public LocationAuthStatus locationAuthStatus;

    public BluetoothHardware bluetoothHardware;

    public BatteryState batteryState;

    public Boolean lowPowerMode;

    public Builder() {
    }

    /**
     * Copies the five fields of an existing message for editing; with a null message every field
     * stays null.
     */
    public Builder(IosCapability message) {
      super(message);
      if (message == null) return;
      this.locationServices = message.locationServices;
      this.locationAuthStatus = message.locationAuthStatus;
      this.bluetoothHardware = message.bluetoothHardware;
      this.batteryState = message.batteryState;
      this.lowPowerMode = message.lowPowerMode;
    }

    public final Builder batteryState(BatteryState batteryState) {
      this.batteryState = batteryState;
      return this;
    }

    public final Builder bluetoothHardware(BluetoothHardware bluetoothHardware) {
      this.bluetoothHardware = bluetoothHardware;
      return this;
    }

    @Override
    public final IosCapability build() {
      return new IosCapability(this);
    }

    public final Builder locationAuthStatus(LocationAuthStatus locationAuthStatus) {
      this.locationAuthStatus = locationAuthStatus;
      return this;
    }

    public final Builder locationServices(Boolean locationServices) {
      this.locationServices = locationServices;
      return this;
    }

    public final Builder lowPowerMode(Boolean lowPowerMode) {
      this.lowPowerMode = lowPowerMode;
      return this;
    }
  }
}
