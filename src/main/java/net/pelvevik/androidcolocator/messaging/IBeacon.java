/*
 * Immutable protobuf message holding nine optional scalar fields: a byte string, unsigned 32-bit
 * integers, one zigzag-encoded signed integer, a double and unsigned 64-bit values. Instances come
 * from the public all-fields constructor or from the nested Builder, whose chainable setters fill
 * its public fields until build() passes it to the private constructor. Fields left unset stay
 * null, because the DEFAULT_ constants are never substituted. equals and hashCode cover all nine
 * fields in declaration order.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class IBeacon extends Message {

  public static final ByteString DEFAULT_UUID = ByteString.EMPTY;

  public static final Integer DEFAULT_MAJOR = 0;

  public static final Integer DEFAULT_MINOR = 0;

  public static final Integer DEFAULT_RSSI = 0;

  public static final Integer DEFAULT_PROXIMITY = 0;

  public static final Double DEFAULT_ACCURACY = 0.0;

  public static final Long DEFAULT_TIMESTAMP = 0L;

  public static final Long DEFAULT_AVERAGINGWINDOW = 0L;

  public static final Integer DEFAULT_AMOUNTAVERAGED = 0;
  @ProtoField(tag = 1, type = Message.Datatype.BYTES)
  public final ByteString uuid;
  @ProtoField(tag = 2, type = Message.Datatype.UINT32)
  public final Integer major;
  @ProtoField(tag = 3, type = Message.Datatype.UINT32)
  public final Integer minor;
  /**
   * SINT32 is zigzag-encoded, so -1 goes on the wire as 1 and 1 as 2, which keeps small negative
   * values short; a UINT32 field would read a negative Integer as a huge unsigned number.
   */
  @ProtoField(tag = 4, type = Message.Datatype.SINT32)
  public final Integer rssi;
  @ProtoField(tag = 5, type = Message.Datatype.UINT32)
  public final Integer proximity;
  @ProtoField(tag = 6, type = Message.Datatype.DOUBLE)
  public final Double accuracy;
  /**
   * UINT64 values sit in a signed Long, so anything above Long.MAX_VALUE reads back negative;
   * averagingWindow behaves the same way.
   */
  @ProtoField(tag = 7, type = Message.Datatype.UINT64)
  public final Long timestamp;
  @ProtoField(tag = 8, type = Message.Datatype.UINT64)
  public final Long averagingWindow;
  @ProtoField(tag = 9, type = Message.Datatype.UINT32)
  public final Integer amountAveraged;

  /**
   * setBuilder can only follow the delegating this(...) call, so the base class gets the builder
   * after all nine fields are set.
   */
  private IBeacon(Builder builder) {
    this(builder.uuid, builder.major, builder.minor, builder.rssi, builder.proximity, builder.accuracy, builder.timestamp, builder.averagingWindow, builder.amountAveraged);
    setBuilder(builder);
  }

  public IBeacon(ByteString uuid, Integer major, Integer minor, Integer rssi, Integer proximity, Double accuracy, Long timestamp, Long averagingWindow, Integer amountAveraged) {
    this.uuid = uuid;
    this.major = major;
    this.minor = minor;
    this.rssi = rssi;
    this.proximity = proximity;
    this.accuracy = accuracy;
    this.timestamp = timestamp;
    this.averagingWindow = averagingWindow;
    this.amountAveraged = amountAveraged;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof IBeacon)) return false;
    IBeacon o = (IBeacon) other;
    // Checks the fields in declaration order and stops at the first one that differs.
    return equals(uuid, o.uuid)
      && equals(major, o.major)
      && equals(minor, o.minor)
      && equals(rssi, o.rssi)
      && equals(proximity, o.proximity)
      && equals(accuracy, o.accuracy)
      && equals(timestamp, o.timestamp)
      && equals(averagingWindow, o.averagingWindow)
      && equals(amountAveraged, o.amountAveraged);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    // Each step multiplies by 37 and adds the next field's hash, or 0 for null, so field order
    // matters: with only amountAveraged set to 4, every earlier step yields 0 and the hash is 4. A
    // result of 0 is never cached and is recomputed on each call.
    if (result == 0) {
      result = (uuid != null ? uuid.hashCode() : 0) * 37
        + (major != null ? major.hashCode() : 0);
      result = result * 37 + (minor != null ? minor.hashCode() : 0);
      result = result * 37 + (rssi != null ? rssi.hashCode() : 0);
      result = result * 37 + (proximity != null ? proximity.hashCode() : 0);
      result = result * 37 + (accuracy != null ? accuracy.hashCode() : 0);
      result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
      result = result * 37 + (averagingWindow != null ? averagingWindow.hashCode() : 0);
      result = result * 37 + (amountAveraged != null ? amountAveraged.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<IBeacon> {

    public ByteString uuid;

    public Integer major;

    public Integer minor;

    public Integer rssi;

    public Integer proximity;

    public Double accuracy;

    public Long timestamp;

    public Long averagingWindow;

    public Integer amountAveraged;

    public Builder() {
    }

    /**
     * Copies every field of an existing message so one can be changed and rebuilt; a null message
     * leaves all fields null, as the no-argument constructor does.
     */
    public Builder(IBeacon message) {
      super(message);
      if (message == null) return;
      this.uuid = message.uuid;
      this.major = message.major;
      this.minor = message.minor;
      this.rssi = message.rssi;
      this.proximity = message.proximity;
      this.accuracy = message.accuracy;
      this.timestamp = message.timestamp;
      this.averagingWindow = message.averagingWindow;
      this.amountAveraged = message.amountAveraged;
    }

    /**
     * Setters store any value, null included, without range or sign checks, and return this for
     * chaining.
     */
    public final Builder accuracy(Double accuracy) {
      this.accuracy = accuracy;
      return this;
    }

    public final Builder amountAveraged(Integer amountAveraged) {
      this.amountAveraged = amountAveraged;
      return this;
    }

    public final Builder averagingWindow(Long averagingWindow) {
      this.averagingWindow = averagingWindow;
      return this;
    }

    /**
     * Each call creates a new IBeacon from the builder's current fields, so the builder can be
     * reused afterwards.
     */
    @Override
    public final IBeacon build() {
      return new IBeacon(this);
    }

    public final Builder major(Integer major) {
      this.major = major;
      return this;
    }

    public final Builder minor(Integer minor) {
      this.minor = minor;
      return this;
    }

    public final Builder proximity(Integer proximity) {
      this.proximity = proximity;
      return this;
    }

    public final Builder rssi(Integer rssi) {
      this.rssi = rssi;
      return this;
    }

    public final Builder timestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public final Builder uuid(ByteString uuid) {
      this.uuid = uuid;
      return this;
    }
  }
}
