package app.map;

import io.reactivex.functions.Consumer;

public final class PinLoadErrorLogger implements Consumer {
    public static final PinLoadErrorLogger instance = new PinLoadErrorLogger();

    @Override
    public void accept(Object o) {
        // The error is swallowed; nothing is logged.
    }

}
