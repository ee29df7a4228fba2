/*
 * Shared RxJava consumer that accepts any value, including errors, and does nothing with it.
 */
package app.proximity.network.callbacks;

import io.reactivex.functions.Consumer;

public final class ThrowableLogConsumer implements Consumer {
    public static final ThrowableLogConsumer INSTANCE = new ThrowableLogConsumer();

    @Override
    public final void accept(Object it) {
    }
}
