/*
 * Error consumer that ignores the error value and asks the fragment to show its retry dialog, so
 * every failure of the subscribed request ends in the same prompt.
 */
package app.livechat.push.settings;

import com.bridania.master.push.citizen.LiveChatPushTagSelectionFragment;

import io.reactivex.functions.Consumer;

/**
 * Error consumer for saving push settings; calls showRetryDialog().
 */
public final class FinishOnErrorHandler implements Consumer<Object> {

    public final LiveChatPushTagSelectionFragment fragment;

    public FinishOnErrorHandler(LiveChatPushTagSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object error) {
        fragment.showRetryDialog();
    }
}
