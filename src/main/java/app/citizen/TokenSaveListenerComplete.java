/*
 * Success consumer that stores the received token response through the shared static Citizen
 * instance and then signals completion.
 */
package app.citizen;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.models.TokenResponse;

import io.reactivex.functions.Consumer;

public final class TokenSaveListenerComplete implements Consumer {
    public final Citizen.OnCompleteListener listener;

    public TokenSaveListenerComplete(Citizen.OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object tokenResponse) {
        // Citizen.instance must be set before this runs; saving comes first, so the token is
        // stored before onComplete is called.
        Citizen.instance.saveTokenResponse((TokenResponse) tokenResponse);
        this.listener.onComplete();
    }
}
