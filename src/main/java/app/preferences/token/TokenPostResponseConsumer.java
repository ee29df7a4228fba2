/*
 * Handles the HTTP response to a token post. A success stores the body as a CoLocator alias and
 * records the post as done; any other status records it as not done.
 */
package app.preferences.token;

import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.functions.Consumer;

import net.pelvevik.androidcolocator.CoLocator;

import retrofit2.Response;

public final class TokenPostResponseConsumer implements Consumer<Response<String>> {
    public static final TokenPostResponseConsumer INSTANCE = new TokenPostResponseConsumer();

    @Override
    public void accept(final Response<String> response) throws Exception {
        if (response.isSuccessful()) {
            // The body is stored as the alias before the posted flag is set, so the flag is true
            // only once the alias has been saved.
            CoLocator.instance().setAlias("snsEndpoint", response.body());
            PreferencesFactory.getActiveAppPreferences().postedTokenToCoLocator(true);
        } else {
            // A non-success status sets the same false flag as the error consumer does.
            PreferencesFactory.getActiveAppPreferences().postedTokenToCoLocator(false);
        }
    }
}
