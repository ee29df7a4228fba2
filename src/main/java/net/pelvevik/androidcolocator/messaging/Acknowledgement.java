/*
 * Holds one opaque byte-string identifier as a Wire protobuf message, built either directly or
 * through its Builder, which gathers the field and then hands itself to the private constructor.
 * Equality and hashing depend only on that identifier.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class Acknowledgement extends Message {
    /**
     * Empty byte string a reader can fall back to; neither constructor substitutes it, so an unset
     * identifier stays null in the message.
     */
    public static final ByteString DEFAULT_MESSAGEIDENTIFIER;
    @ProtoField(tag = 1, type = Datatype.BYTES)
    public final ByteString messageIdentifier;

    private Acknowledgement(Builder builder) {
        this(builder.messageIdentifier);
        setBuilder(builder);
    }

    public Acknowledgement(ByteString messageIdentifier) {
        this.messageIdentifier = messageIdentifier;
    }

    static {
        DEFAULT_MESSAGEIDENTIFIER = ByteString.EMPTY;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof Acknowledgement) {
            return equals(this.messageIdentifier, ((Acknowledgement) other).messageIdentifier);
        }
        return false;
    }

    /**
     * The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; a null
     * identifier hashes to 0, so such a message recomputes on every call.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            int i;
            if (this.messageIdentifier != null) {
                i = this.messageIdentifier.hashCode();
            } else {
                i = 0;
            }
            result = i;
            this.hashCode = i;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<Acknowledgement> {
        public ByteString messageIdentifier;

        public Builder() {
        }

        public Builder(Acknowledgement message) {
            super(message);
            // Passing null gives an empty builder instead of failing.
            if (message != null) {
                this.messageIdentifier = message.messageIdentifier;
            }
        }

        public final Acknowledgement build() {
            return new Acknowledgement(this);
        }

        public final Builder messageIdentifier(ByteString messageIdentifier) {
            this.messageIdentifier = messageIdentifier;
            return this;
        }
    }
}
