/*
 * Bridges a Citizen library completion listener to the app's CitizenManager listener and passes
 * completion straight through.
 */
package app.citizen.listeners;

import com.bridania.citizen.Citizen;
import com.bridania.master.citizen.CitizenManager;

public final class CitizenCompleteListenerAdapter implements Citizen.OnCompleteListener {
    public final CitizenManager.OnCompleteListener listener;

    public CitizenCompleteListenerAdapter(final CitizenManager.OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete() {
        listener.onComplete();
    }

    @Override
    public void onError(final String errorMessage) {
        // The error message is dropped, because the app's onError takes no arguments.
        listener.onError();
    }
}
