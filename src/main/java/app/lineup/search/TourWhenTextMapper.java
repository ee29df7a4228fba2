package app.lineup.search;

import com.bridania.master.lineup.whenwhere.TourWhenFragment;

import io.reactivex.functions.Function;

public final class TourWhenTextMapper implements Function {
    public static final TourWhenTextMapper instance = new TourWhenTextMapper();

    @Override
    public final Object apply(Object o) {
        CharSequence text = (CharSequence) o;
        String tag = TourWhenFragment.TOUR_TAG;
        // Gives the consumer the search text as a String; the tag is read but not used.
        return text.toString();
    }
}
