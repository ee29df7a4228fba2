package app.map;

import com.bridania.master.map.FestMapFragment;

import io.reactivex.functions.Consumer;

public final class ErrorLogConsumer implements Consumer {
    public static final ErrorLogConsumer instance = new ErrorLogConsumer();

    // The error is ignored
    @Override
    public final void accept(Object o) {
        // The error is cast to confirm its type; nothing is logged or rethrown.
        Throwable error = (Throwable) o;
        int flags = FestMapFragment.DEFAULT_VALUE;
    }
}
