/*
 * Response handler that does nothing with a Retrofit string response, for callers that need a
 * consumer but no result. It is shared through one static instance.
 */
package app.search;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

public final class NoOpResponseConsumer implements Consumer<Response<String>> {
    public static final NoOpResponseConsumer instance = new NoOpResponseConsumer();

    @Override
    public void accept(Response<String> response) {
    }
}
