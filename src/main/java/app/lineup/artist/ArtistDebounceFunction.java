package app.lineup.artist;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * Example: taps at 0s, 0.2s and 0.5s give one item at once and one more a second after the last
 * tap.
 */
public final class ArtistDebounceFunction implements Function {
    public static final ArtistDebounceFunction INSTANCE = new ArtistDebounceFunction();

    // Passes the first item at once, then debounces the rest by one second
    @Override
    public final Object apply(Object obj) {
        Observable observable = (Observable) obj;
        return observable.take(1L).concatWith(observable.debounce(1L, TimeUnit.SECONDS));
    }
}
