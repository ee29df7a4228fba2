/*
 * Reactive mapping step that returns its input cast to a raw List; any non-list input throws
 * ClassCastException.
 */
package app.map.search;

import io.reactivex.functions.Function;

import java.util.List;

public final class ListCastFunction implements Function {
    public static final ListCastFunction instance = new ListCastFunction();

    @Override
    public Object apply(Object o) {
        return (List) o;
    }
}
