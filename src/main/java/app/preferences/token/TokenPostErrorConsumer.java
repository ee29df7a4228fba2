/*
 * When a token post fails, records in the active app's preferences that the token was not posted
 * to CoLocator; the class is stateless, so one shared instance serves.
 */
package app.preferences.token;

import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.functions.Consumer;

public final class TokenPostErrorConsumer implements Consumer<Throwable> {
    public static final TokenPostErrorConsumer INSTANCE = new TokenPostErrorConsumer();

    @Override
    public void accept(final Throwable throwable) throws Exception {
        PreferencesFactory.getActiveAppPreferences().postedTokenToCoLocator(false);
    }
}
