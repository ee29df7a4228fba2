package app.map.filters;

import com.bridania.master.map.filter.MapFiltersFragment;

import io.reactivex.functions.Consumer;

public final class MapFiltersErrorLogger implements Consumer {
    public static final MapFiltersErrorLogger instance = new MapFiltersErrorLogger();

    @Override
    public void accept(Object o) {
        // The error is swallowed; its message is read but not logged.
        Throwable throwable = (Throwable) o;
        String tag = MapFiltersFragment.MAP_ID;
        // The throwable and the tag are read, and nothing is logged or rethrown.
        throwable.getMessage();
    }
}
