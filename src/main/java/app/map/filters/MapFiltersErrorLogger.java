package app.map.filters;

import io.reactivex.functions.Consumer;

public final class MapFiltersErrorLogger implements Consumer {
    public static final MapFiltersErrorLogger instance = new MapFiltersErrorLogger();

    @Override
    public void accept(Object o) {
        // The error is swallowed; nothing is logged.
    }
}
