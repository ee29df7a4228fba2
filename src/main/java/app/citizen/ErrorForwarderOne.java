/*
 * Reports a stream failure to a completion listener by calling onError with only the error's
 * message, dropping its type and stack trace.
 */
package app.citizen;

import com.bridania.citizen.Citizen;

import io.reactivex.functions.Consumer;

public final class ErrorForwarderOne implements Consumer {
    public final Citizen.OnCompleteListener listener;

    public ErrorForwarderOne(Citizen.OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object thr) {
        this.listener.onError(((Throwable) thr).getMessage());
    }
}
