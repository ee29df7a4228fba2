/*
 * Error consumer that ignores the throwable and completes the callback with a null model, the same
 * signal SaveModelConsumer gives for a null result.
 */
package app.model.loader;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.FestModel;

import io.reactivex.functions.Consumer;

public final class ErrorCompleteConsumer implements Consumer {
    public final FestApiClient.FestApiCallback callback;

    public ErrorCompleteConsumer(FestApiClient.FestApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object throwable) {
        this.callback.onComplete((FestModel) null);
    }
}
