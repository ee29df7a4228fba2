/*
 * Used as an error handler, this lets a failed sync end with no further action and no report to
 * any caller.
 */
package app.sync.handlers;

import io.reactivex.functions.Consumer;

public final class SyncErrorConsumer implements Consumer<Throwable> {
    public static final SyncErrorConsumer instance = new SyncErrorConsumer();

    @Override
    public void accept(final Throwable throwable) throws Exception {
        // Sync errors are ignored.
    }
}
