/*
 * Lets the user pick which live chat push notifications to receive and sends the enabled ones to
 * the server. onViewCreated finds the views, shows loading and starts a login with a
 * PushSettingsCompleteListener built on this fragment. The save button calls sendPushSettings,
 * which reads the adapter's items, posts the enabled ids and passes the outcome to
 * FinishOnSuccessHandler or FinishOnErrorHandler. showLoading and resetLoadingState switch between
 * a disabled button with a visible spinner and an enabled button with the spinner hidden. Requests
 * are held in disposables, created in onCreateView and disposed in onDestroy.
 */
package com.bridania.master.push.citizen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.citizen.models.CitizenPushNotification;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.view.FestButton;

import app.livechat.push.settings.FinishOnErrorHandler;
import app.livechat.push.settings.FinishOnSuccessHandler;
import app.livechat.push.settings.PushSettingsCompleteListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveChatPushTagSelectionFragment extends BaseFragment {

    public static final String TAG = LiveChatPushTagSelectionFragment.class.getSimpleName();

    public RecyclerView recyclerView;
    public FestButton saveButton;
    public ProgressBar progressBar;

    /**
     * Holds each in-flight save request; sendPushSettings adds to it, so it must run after
     * onCreateView has created it.
     */
    public CompositeDisposable disposables;

    public static void sendPushSettings(LiveChatPushTagSelectionFragment fragment) {

        fragment.showLoading();

        // Expects the recycler view to hold a CitizenPushSettingAdapter; its items are the same
        // objects the toggles edit, so the latest choices are read.
        ArrayList<CitizenPushNotification> notifications = ((CitizenPushSettingAdapter) fragment.recyclerView.getAdapter()).getItems();
        JSONObject jsonData = new JSONObject();
        JSONArray enabledNotifications = new JSONArray();

        // Only enabled entries are sent: for ids 3 (on), 5 (off) and 7 (on) the body becomes
        // {"notifications":[3,7]}.
        for (CitizenPushNotification notification : notifications) {
            if (notification.isEnabled()) {
                enabledNotifications.put(notification.getId());
            }
        }

        try {
            jsonData.put("notifications", enabledNotifications);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String baseUrl = PreferencesFactory.getActiveAppPreferences().getLiveChatPushBaseUrl();
        String appId = String.valueOf(PreferencesFactory.getGlobalPreferences().getActiveAppId());
        String language = LanguageUtils.getBestMatchLanguage();

        // No separator is added, so baseUrl must already end where setPushSettings belongs; app id
        // 12 and language en give "...setPushSettings?app_id=12&lang=en".
        baseUrl += "setPushSettings?app_id=" + appId + "&lang=" + language;

        Disposable disposable = FestApiClient.getInstance().getService()
                .updateLiveChatPushSettings(baseUrl, CitizenManager.getUserToken(), jsonData.toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(fragment::resetLoadingState)
                .subscribe(new FinishOnSuccessHandler(fragment), new FinishOnErrorHandler(fragment));

        fragment.disposables.add(disposable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        disposables = new CompositeDisposable();
        return inflater.inflate(R.layout.livechat_push_settings_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void resetLoadingState() {
        this.saveButton.setEnabled(true);
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.push_settings_recycler_view);

        saveButton = view.findViewById(R.id.push_tag_save_btn);
        // Saving stays disabled until resetLoadingState enables it.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPushSettings(LiveChatPushTagSelectionFragment.this);
            }
        });

        showLoading();
        // The listener is handed this fragment, so what happens after the login is decided there
        // rather than in this method.
        CitizenManager.loginIfNeeded(new PushSettingsCompleteListener(this));
    }

    public final void showLoading() {
        saveButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    public final void showLoadError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Not cancelable, so the only way out is the button, which finishes the host activity if
        // the fragment is still attached.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.livechat_notifications_error_title));
        builder.setMessage(getString(R.string.livechat_notifications_error_fetch_message))
                .setPositiveButton(getString(R.string.livechat_okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        if (getActivity() != null)  {
                            getActivity().finish();
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public final void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Retry sends the current selections again as a new request; cancel only closes the dialog
        // and leaves the screen as it is.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.livechat_notifications_error_title));
        builder.setMessage(getString(R.string.livechat_notifications_error_fetch_message));
        builder.setPositiveButton(getString(R.string.timeline_retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendPushSettings(LiveChatPushTagSelectionFragment.this);
            }
        });

        builder.setNegativeButton(getString(R.string.camera_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // no-op
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
