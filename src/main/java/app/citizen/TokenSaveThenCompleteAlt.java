/*
 * Success consumer bound to a given Citizen: it saves the token response there and only afterwards
 * notifies the completion listener.
 */
package app.citizen;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.models.TokenResponse;

import io.reactivex.functions.Consumer;

public final class TokenSaveThenCompleteAlt implements Consumer {
    public final Citizen citizen;
    public final Citizen.OnCompleteListener listener;

    public TokenSaveThenCompleteAlt(Citizen citizen, Citizen.OnCompleteListener listener) {
        this.citizen = citizen;
        this.listener = listener;
    }

    @Override
    public final void accept(Object tokenResponse) {
        Citizen citizen = this.citizen;
        // The cast requires a TokenResponse; an exception here or in saving skips onComplete.
        citizen.saveTokenResponse((TokenResponse) tokenResponse);
        this.listener.onComplete();
    }
}
