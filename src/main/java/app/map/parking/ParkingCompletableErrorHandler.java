package app.map.parking;

import io.reactivex.Completable;
import io.reactivex.functions.Function;

/**
 * Turns any error into an empty completion so a failed parking update does not end the chain with
 * an error.
 */
public final class ParkingCompletableErrorHandler implements Function {
    public static final ParkingCompletableErrorHandler INSTANCE = new ParkingCompletableErrorHandler();

    @Override
    public final Object apply(Object t) {
        // The error is dropped and the chain completes normally
        return Completable.complete();
    }
}
