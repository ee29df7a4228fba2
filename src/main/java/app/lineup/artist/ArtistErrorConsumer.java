/*
 * Stateless error sink for the artist streams; the one INSTANCE can be shared because it holds no
 * state.
 */
package app.lineup.artist;

import io.reactivex.functions.Consumer;

public final class ArtistErrorConsumer implements Consumer {
    public static final ArtistErrorConsumer INSTANCE = new ArtistErrorConsumer();

    // Errors are ignored
    @Override
    public final void accept(Object obj) {
    }
}
