package app.map;

import com.bridania.master.map.BaseFestMapFragment;

import io.reactivex.functions.Consumer;

public final class PinErrorLogger implements Consumer {
    public static final PinErrorLogger instance = new PinErrorLogger();

    @Override
    public void accept(Object o) {
        // The error is swallowed; nothing is logged.
        Throwable e = (Throwable) o;
        // Errors reaching this consumer are swallowed; the throwable and the tag are read, and
        // nothing is logged or rethrown.
        String tag = BaseFestMapFragment.TAG;
    }
}
