/*
 * Rx consumer that accepts any value and does nothing with it, so errors sent here are dropped.
 */
package app.map.parking;

import io.reactivex.functions.Consumer;

public final class ParkingErrorLogger implements Consumer {
    public static final ParkingErrorLogger INSTANCE = new ParkingErrorLogger();

    @Override
    public final void accept(Object obj) {
        // The error is ignored
    }
}
