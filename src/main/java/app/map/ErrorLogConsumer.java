/*
 * Consumer that does nothing with what it receives; it has no state, so one shared instance is
 * enough.
 */
package app.map;

import io.reactivex.functions.Consumer;

public final class ErrorLogConsumer implements Consumer {
    public static final ErrorLogConsumer instance = new ErrorLogConsumer();

    // The error is ignored
    @Override
    public final void accept(Object o) {
    }
}
