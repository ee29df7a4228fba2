/*
 * Error consumer for a get-me request: the received Throwable's message is handed to an
 * OnGetMeListener's onError, and nothing else is kept.
 */
package app.citizen;

import com.bridania.citizen.Citizen;

import io.reactivex.functions.Consumer;

public final class GetMeErrorForwarder implements Consumer {
    public final Citizen.OnGetMeListener listener;

    public GetMeErrorForwarder(Citizen.OnGetMeListener onGetMeListener) {
        this.listener = onGetMeListener;
    }

    @Override
    public final void accept(Object thr) {
        this.listener.onError(((Throwable) thr).getMessage());
    }
}
