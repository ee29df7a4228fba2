/*
 * Carries a single string key and value pair as a Wire protobuf message with fields 1 and 2.
 * Builder setters return the builder for chaining, and build() moves both fields into the final
 * instance through the private constructor, which then hands the builder to the base class via
 * setBuilder.
 */
package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AliasMessage extends Message {
    /**
     * Both defaults are empty strings for readers; the constructors never apply them, so unset
     * fields stay null.
     */
    public static final String DEFAULT_KEY = "";
    public static final String DEFAULT_VALUE = "";
    @ProtoField(tag = 1, type = Datatype.STRING)
    public final String key;
    @ProtoField(tag = 2, type = Datatype.STRING)
    public final String value;

    private AliasMessage(Builder builder) {
        this(builder.key, builder.value);
        setBuilder(builder);
    }

    public AliasMessage(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof AliasMessage) {
            AliasMessage o = (AliasMessage) other;
            // Key and value must both match for two aliases to be equal; any other type never
            // matches, even with the same field values.
            return equals(this.key, o.key) && equals(this.value, o.value);
        } else {
            return false;
        }
    }

    public final int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            int i;
            if (this.key != null) {
                i = this.key.hashCode();
            } else {
                i = 0;
            }
            // Combines as keyHash * 37 + valueHash, with nulls counting as 0; for key "a" (hash
            // 97) and a null value this gives 97 * 37 = 3589, which is then cached.
            result = (i * 37) + (this.value != null ? this.value.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<AliasMessage> {
        public String key;
        public String value;

        public Builder() {
        }

        public Builder(AliasMessage message) {
            super(message);
            if (message != null) {
                this.key = message.key;
                this.value = message.value;
            }
        }

        public final AliasMessage build() {
            return new AliasMessage(this);
        }

        public final Builder key(String key) {
            this.key = key;
            return this;
        }

        public final Builder value(String value) {
            this.value = value;
            return this;
        }
    }
}
