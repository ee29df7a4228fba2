package app.lineup.search;

import io.reactivex.functions.Function;

public final class TourWhenTextMapper implements Function {
    public static final TourWhenTextMapper instance = new TourWhenTextMapper();

    @Override
    public final Object apply(Object o) {
        CharSequence text = (CharSequence) o;
        // Gives the consumer the search text as a String.
        return text.toString();
    }
}
