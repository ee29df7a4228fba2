/*
 * Converts each emitted CharSequence to a String; it keeps no state, so one shared instance serves
 * every caller.
 */
package app.lineup.search;

import io.reactivex.functions.Function;

public final class WhereTextMapper implements Function {
    public static final WhereTextMapper instance = new WhereTextMapper();

    @Override
    public final Object apply(Object o) {
        CharSequence text = (CharSequence) o;
        return text.toString();
    }
}
