package net.pelvevik.androidcolocator.messaging;

import com.squareup.wire.Message;

/**
 * The Android capability report of a ClientMessage (tag 7). Nothing in this client fills it yet,
 * so it carries no fields of its own.
 */
public final class Capability extends Message {

    /**
     * Built only through Builder.
     */
    private Capability(Builder builder) {
        this.setBuilder(builder);
    }

    /**
     * Capability has no fields, so any two are equal, and the constant hash agrees with that.
     */
    public boolean equals(Object other) {
        return other instanceof Capability;
    }

    public int hashCode() {
        return 0;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<Capability> {

        public Builder() {
        }

        public Builder(Capability message) {
            super(message);
        }

        public Capability build() {
            return new Capability(this);
        }
    }
}
