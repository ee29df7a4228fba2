/*
 * Immutable protobuf message with two optional fields, a byte string on tag 1 and an unsigned
 * 64-bit value on tag 3, built through the public constructor or the nested Builder. Unset fields
 * stay null, and equality and a lazily cached hash cover both fields.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GlobalSettings
  extends com.squareup.wire.Message {

  public static final ByteString DEFAULT_ID = ByteString.EMPTY;

  /**
   * Nothing here applies this default: a message built without radioSilence holds null, so readers
   * fall back to this value themselves.
   */
  public static final Long DEFAULT_RADIOSILENCE = 0L;
  @ProtoField(tag = 1, type = Message.Datatype.BYTES)
  public final ByteString id;
  @ProtoField(tag = 3, type = Message.Datatype.UINT64)
  public final Long radioSilence;

  /**
   * Java requires this(...) first, so the fields are assigned before setBuilder hands the builder
   * to the Message base class.
   */
  private GlobalSettings(Builder builder) {
    this(builder.id, builder.radioSilence);
    setBuilder(builder);
  }

  public GlobalSettings(ByteString id, Long radioSilence) {
    this.id = id;
    this.radioSilence = radioSilence;
  }

  @Override
  public final boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof GlobalSettings)) return false;
    GlobalSettings o = (GlobalSettings) other;
    return equals(id, o.id)
      && equals(radioSilence, o.radioSilence);
  }

  @Override
  public final int hashCode() {
    int result = hashCode;
    // Zero means not yet computed: id null and radioSilence 5 gives 0*37+5 = 5, which is cached,
    // while both null give 0, which is recomputed on every call.
    if (result == 0) {
      result = (id != null ? id.hashCode() : 0) * 37
        + (radioSilence != null ? radioSilence.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder
    extends Message.Builder<GlobalSettings> {

    public ByteString id;

    public Long radioSilence;

    public Builder() {
    }

    public Builder(GlobalSettings message) {
      super(message);
      if (message == null) return;
      this.id = message.id;
      this.radioSilence = message.radioSilence;
    }

    @Override
    public final GlobalSettings build() {
      return new GlobalSettings(this);
    }

    public final Builder id(ByteString id) {
      this.id = id;
      return this;
    }

    public final Builder radioSilence(Long radioSilence) {
      this.radioSilence = radioSilence;
      return this;
    }
  }
}
