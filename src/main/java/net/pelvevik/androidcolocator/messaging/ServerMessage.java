/*
 * An immutable Wire protobuf message with seven fields, plus a Builder: three nested settings
 * messages, a string, two raw byte fields held as okio ByteString, and an unsigned 64-bit
 * timestamp. A caller either passes all seven values to the public constructor or sets them on the
 * Builder and calls build(). build() routes through the private constructor so setBuilder can pass
 * builder state to the Message base. equals compares every field null-safely, nested messages
 * through their own equals, and hashCode chains all seven with a multiplier of 37 and caches the
 * result.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * ServerMessage is the protobuf serialisable message carrying settings from the server
 */
public final class ServerMessage extends Message {

    /**
     * These defaults are for reference only; no constructor applies them, so an unset field stays
     * null rather than taking these values.
     */
    public static final String DEFAULT_CLIENTKEY = "";
    public static final ByteString DEFAULT_DEVICEID = ByteString.EMPTY;
    public static final Long DEFAULT_SENTTIMESTAMP = 0L;
    public static final ByteString DEFAULT_MESSAGEIDENTIFIER = ByteString.EMPTY;

    @ProtoField(tag = 1)
    public final GlobalSettings globalSettings;

    /**
     * Settings for iOS devices
     */
    @ProtoField(tag = 2)
    public final IosSettings iosSettings;

    @ProtoField(tag = 3)
    public final AndroidSettings androidSettings;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String clientKey;

    /**
     * ByteString is immutable, so the instance kept in this final field cannot be altered later
     * through this message.
     */
    @ProtoField(tag = 5, type = Message.Datatype.BYTES)
    public final ByteString deviceId;

    /**
     * UINT64 writes the Java long as unsigned, so negative values become very large on the wire.
     */
    @ProtoField(tag = 6, type = Message.Datatype.UINT64)
    public final Long sentTimestamp;

    @ProtoField(tag = 7, type = Message.Datatype.BYTES)
    public final ByteString messageIdentifier;

    public ServerMessage(GlobalSettings globalSettings, IosSettings iosSettings, AndroidSettings androidSettings, String clientKey, ByteString deviceId, Long sentTimestamp, ByteString messageIdentifier) {
        this.globalSettings = globalSettings;
        this.iosSettings = iosSettings;
        this.androidSettings = androidSettings;
        this.clientKey = clientKey;
        this.deviceId = deviceId;
        this.sentTimestamp = sentTimestamp;
        this.messageIdentifier = messageIdentifier;
    }

    private ServerMessage(Builder builder) {
        this(builder.globalSettings, builder.iosSettings, builder.androidSettings, builder.clientKey, builder.deviceId, builder.sentTimestamp, builder.messageIdentifier);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ServerMessage)) return false;
        ServerMessage o = (ServerMessage) other;
        // ByteString.equals compares contents, so two messages whose ByteString instances differ
        // but hold the same bytes are equal.
        return equals(globalSettings, o.globalSettings)
                && equals(iosSettings, o.iosSettings)
                && equals(androidSettings, o.androidSettings)
                && equals(clientKey, o.clientKey)
                && equals(deviceId, o.deviceId)
                && equals(sentTimestamp, o.sentTimestamp)
                && equals(messageIdentifier, o.messageIdentifier);
    }

    @Override
    public int hashCode() {
        // Zero means the hash is not yet computed. The nested messages' hashCode calls are made
        // during this pass, and if the combined value happens to be 0 the work repeats on each
        // call.
        int result = hashCode;
        if (result == 0) {
            result = globalSettings != null ? globalSettings.hashCode() : 0;
            result = result * 37 + (iosSettings != null ? iosSettings.hashCode() : 0);
            result = result * 37 + (androidSettings != null ? androidSettings.hashCode() : 0);
            result = result * 37 + (clientKey != null ? clientKey.hashCode() : 0);
            result = result * 37 + (deviceId != null ? deviceId.hashCode() : 0);
            result = result * 37 + (sentTimestamp != null ? sentTimestamp.hashCode() : 0);
            result = result * 37 + (messageIdentifier != null ? messageIdentifier.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<ServerMessage> {

        public GlobalSettings globalSettings;
        public IosSettings iosSettings;
        public AndroidSettings androidSettings;
        public String clientKey;
        public ByteString deviceId;
        public Long sentTimestamp;
        public ByteString messageIdentifier;

        public Builder() {
        }

        /**
         * A null source gives an empty builder; otherwise the seven fields are copied by
         * reference, so nested messages and byte strings are shared with the source.
         */
        public Builder(ServerMessage message) {
            super(message);
            if (message == null) return;
            this.globalSettings = message.globalSettings;
            this.iosSettings = message.iosSettings;
            this.androidSettings = message.androidSettings;
            this.clientKey = message.clientKey;
            this.deviceId = message.deviceId;
            this.sentTimestamp = message.sentTimestamp;
            this.messageIdentifier = message.messageIdentifier;
        }

        public Builder globalSettings(GlobalSettings globalSettings) {
            this.globalSettings = globalSettings;
            return this;
        }

        public Builder iosSettings(IosSettings iosSettings) {
            this.iosSettings = iosSettings;
            return this;
        }

        public Builder androidSettings(AndroidSettings androidSettings) {
            this.androidSettings = androidSettings;
            return this;
        }

        public Builder clientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        /**
         * Stores the given ByteString, null included; a null deviceId stays null in the built
         * message.
         */
        public Builder deviceId(ByteString deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder sentTimestamp(Long sentTimestamp) {
            this.sentTimestamp = sentTimestamp;
            return this;
        }

        /**
         * Like every setter here, this returns this so calls chain, e.g. new
         * Builder().clientKey(k).sentTimestamp(t).build().
         */
        public Builder messageIdentifier(ByteString messageIdentifier) {
            this.messageIdentifier = messageIdentifier;
            return this;
        }

        @Override
        public ServerMessage build() {
            return new ServerMessage(this);
        }
    }

}
