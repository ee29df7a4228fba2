package app.packager;

import io.reactivex.functions.Action;

/**
 * Shared stateless completion callback; it does nothing.
 */
public final class CompletionLogAction implements Action {

    public static final CompletionLogAction instance = new CompletionLogAction();

    @Override
    public final void run() {
    }

}
