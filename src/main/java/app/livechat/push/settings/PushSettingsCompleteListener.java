/*
 * Reacts to the citizen login result. On success it shows loading and builds the getPushSettings
 * URL from the active app's base URL, the app id and the best-matching language. It then fetches
 * the settings with the user token and hands the response and any error to the two handlers. On
 * failure it resets loading and shows the load error.
 */
package app.livechat.push.settings;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.citizen.LiveChatPushTagSelectionFragment;
import com.bridania.master.util.LanguageUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the live chat push settings once the citizen login completes.
 *
 * <p>Request chain:
 *   subscribeOn(Schedulers.newThread())
 *   .observeOn(AndroidSchedulers.mainThread())
 *   .doFinally(resetLoadingState)
 *   .subscribe(PushSettingsResponseHandler, PushSettingsErrorHandler)
 */
public class PushSettingsCompleteListener implements CitizenManager.OnCompleteListener {

    public final LiveChatPushTagSelectionFragment fragment;

    public PushSettingsCompleteListener(LiveChatPushTagSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onComplete() {
        fragment.showLoading();
        String baseUrl = PreferencesFactory.getActiveAppPreferences().getLiveChatPushBaseUrl();
        String app_id = String.valueOf(PreferencesFactory.getGlobalPreferences().getActiveAppId());
        String lang = LanguageUtils.getBestMatchLanguage();
        // The base URL is prefixed directly, so it must end where getPushSettings belongs: app id
        // 12 and language en give base + "getPushSettings?app_id=12&lang=en".
        String url = baseUrl
                + "getPushSettings?app_id=" + app_id + "&lang=" + lang;
        // The request runs on a new thread, but results arrive on the main thread because the
        // response handler sets the RecyclerView's adapter. doFinally clears the loading state
        // after success, error or disposal.
        Disposable disposable = FestApiClient.getInstance().getService()
                .getLiveChatPushSettings(url, CitizenManager.getUserToken())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> fragment.resetLoadingState())
                .subscribe(
                        new PushSettingsResponseHandler(fragment),
                        new PushSettingsErrorHandler(fragment));
        fragment.disposables.add(disposable);
    }

    @Override
    public void onError() {
        // No request is made when login fails, so doFinally never runs and the loading state must
        // be cleared here.
        fragment.resetLoadingState();
        fragment.showLoadError();
    }
}
