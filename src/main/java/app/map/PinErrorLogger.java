package app.map;

import io.reactivex.functions.Consumer;

public final class PinErrorLogger implements Consumer {
    public static final PinErrorLogger instance = new PinErrorLogger();

    @Override
    public void accept(Object o) {
        // The error is swallowed; nothing is logged.
    }
}
