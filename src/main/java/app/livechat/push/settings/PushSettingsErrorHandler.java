/*
 * Error consumer for the push settings request: whatever error arrives is ignored and the fragment
 * shows its load error, the same outcome as an unsuccessful response.
 */
package app.livechat.push.settings;

import com.bridania.master.push.citizen.LiveChatPushTagSelectionFragment;

import io.reactivex.functions.Consumer;

/**
 * Error consumer for the push settings request; calls showLoadError().
 */
public final class PushSettingsErrorHandler implements Consumer<Object> {

    public final LiveChatPushTagSelectionFragment fragment;

    public PushSettingsErrorHandler(LiveChatPushTagSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object err) {
        fragment.showLoadError();
    }
}
