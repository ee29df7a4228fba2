package app.packager;

import io.reactivex.functions.Consumer;

/**
 * Shared stateless error callback; it does nothing.
 */
public final class ErrorLogConsumer implements Consumer<Throwable> {

    public static final ErrorLogConsumer instance = new ErrorLogConsumer();

    @Override
    public final void accept(Throwable throwable) {
    }

}
