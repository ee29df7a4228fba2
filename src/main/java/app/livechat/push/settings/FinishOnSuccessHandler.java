package app.livechat.push.settings;

import com.bridania.master.push.citizen.LiveChatPushTagSelectionFragment;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

/**
 * Success consumer for saving push settings: finishes the hosting activity on a
 * successful response, otherwise calls showRetryDialog().
 *
 * <p>Used as:
 *   subscribe(FinishOnSuccessHandler, FinishOnErrorHandler)
 */
public final class FinishOnSuccessHandler implements Consumer<Object> {

    public final LiveChatPushTagSelectionFragment fragment;

    public FinishOnSuccessHandler(LiveChatPushTagSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object obj) {
        // Assumes the save call emits Response<String>; a failed cast is delivered to the error
        // consumer.
        Response<String> response = (Response<String>) obj;
        if (response.isSuccessful()) {
            // The fragment may already be detached when the response arrives, so a null activity
            // is skipped rather than finished.
            if (fragment.getActivity() != null) {
                fragment.getActivity().finish();
            }
        } else {
            fragment.showRetryDialog();
        }
    }
}
