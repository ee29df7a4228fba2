/*
 * RxJava error consumer that drops the error value and only calls onFailure on the live message
 * callback, so no error details reach it.
 */
package app.proximity.network.callbacks;

import com.bridania.master.proximity.network.ProximityClient;

import io.reactivex.functions.Consumer;

public final class LiveMsgFailureConsumer implements Consumer {
    public final ProximityClient.LiveMsgRetrieverCallback callback;

    public LiveMsgFailureConsumer(ProximityClient.LiveMsgRetrieverCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object it) {
        this.callback.onFailure();
    }
}
