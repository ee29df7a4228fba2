/*
 * Error handler that ignores every Throwable it receives, shared through one static instance.
 */
package app.search;

import io.reactivex.functions.Consumer;

public final class NoOpErrorConsumer implements Consumer<Throwable> {
    public static final NoOpErrorConsumer instance = new NoOpErrorConsumer();

    @Override
    public void accept(Throwable throwable) {
    }
}
