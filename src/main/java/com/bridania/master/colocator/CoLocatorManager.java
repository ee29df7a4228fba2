/*
 * Sets up the CoLocator library for an app code and registers the device's push token with the
 * backend. init derives the socket address from the app code and, on Android 8.0 and later,
 * creates a low-importance notification channel. It also labels the library's service notification
 * with the festival name. setDeviceEndpoint posts the token and udid as JSON and returns the
 * subscription so the caller can dispose of it.
 */
package com.bridania.master.colocator;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.preferences.PreferencesFactory;

import app.preferences.token.TokenPostErrorConsumer;
import app.preferences.token.TokenPostResponseConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import net.pelvevik.androidcolocator.CoLocator;

import org.json.JSONObject;

public class CoLocatorManager {

    public static void init(Application application, String appCode) {

        // For an appCode of "abc" the address becomes abc.colocator.net:443/socket, and the same
        // code is passed again as the app identifier.
        CoLocator.init(application, appCode + ".colocator.net:443/socket", appCode);

        CoLocator.setDebugging(true);

        String festivalName = PreferencesFactory.getGlobalPreferences().getFestivalName();

        NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        final String CO_LOC_NOTIFICATION_CHANNEL = "colocator";
        // NotificationChannel exists only from API 26, so older devices skip creating it; the same
        // channel id is still passed below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelName = "CoLocator";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CO_LOC_NOTIFICATION_CHANNEL, channelName, importance);

            notificationManager.createNotificationChannel(channel);
        }

        CoLocator.setServiceNotificationInfo(application, festivalName, R.drawable.status_bar_ic, CO_LOC_NOTIFICATION_CHANNEL);

    }

    public static Disposable setDeviceEndpoint(String token, String udid) {

        // Stays null when building the JSON or starting the request throws, so callers must handle
        // a null return.
        Disposable disposable = null;
        try {

            JSONObject jsonBody = new JSONObject();

            jsonBody.put("deviceToken", token);
            jsonBody.put("udid", udid);

            String body = jsonBody.toString();

            // The request runs on a new thread, and its response or error is delivered on the main
            // thread to the shared consumer instances.
            disposable = FestApiClient.getInstance().getService()
                    .getDeviceArn(body)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(TokenPostResponseConsumer.INSTANCE, TokenPostErrorConsumer.INSTANCE);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return disposable;
    }

}
