/*
 * Runs package updates as queued background work. onHandleWork reads the app ID and settings-only
 * flag from the intent, downloadPackage picks the request, and importPackage loads the returned
 * JSON into the app's model and per-app database. When the download fails or yields no body, the
 * bundled package from the assets is imported instead, but only on first run. Each update started
 * for a valid app ID ends with a local PACKAGE_DOWNLOADING_COMPLETE broadcast, which
 * PackageBroadcastManager listens for.
 */
package com.bridania.master.packager;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.eventalert.Alert;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.Utils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import retrofit2.Response;

public class PackageService extends JobIntentService {

    public static final String PACKAGE_DOWNLOADING_COMPLETE = "COMPLETE";
    public static final String TAG = PackageService.class.getSimpleName();
    public static final String DOWNLOAD_SETTINGS_ONLY = "DOWNLOAD_SETTINGS_ONLY";
    public static final String PACKAGE_FOLDER = "pkgs" + File.separator;
    public static final String APP_ID = "APP_ID";
    public static final String PACKAGE_FILE = File.separator + "package.json";

    public static void enqueueWork(Context context, Intent intent) {
        // All work for this service is queued under this one fixed job ID.
        enqueueWork(context, PackageService.class, 6150, intent);
    }

    @NonNull
    public final Completable importPackage(String packageJson, int appId) {
        InputStream inputStream = null;
        if  (packageJson != null && !packageJson.isEmpty()) {
            inputStream = new ByteArrayInputStream(packageJson.getBytes(StandardCharsets.UTF_8));
        } else if (PreferencesFactory.getActiveAppPreferences().isFirstRun()) {
            try {
                AssetManager assetManager = ContextHelper.getApplicationContext().getAssets();
                final String currentLanguage = LanguageUtils.getBestMatchLanguage();
                // For app ID 12 and language en this opens pkgs/12/en/package.json. A missing
                // asset is printed and leaves the stream null, so nothing is imported.
                inputStream = assetManager.open(PACKAGE_FOLDER + appId + File.separator + currentLanguage + PACKAGE_FILE);

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        if (inputStream != null) {
            ModelCore modelCore = ModelCore.getCore();
            // The cache is purged before updateCoreData writes into the per-app database, and
            // event alerts are updated only after the import.
            ModelCore.purgeCache();
            modelCore.updateCoreData(inputStream, DatabaseFactory.getAppDatabase(appId), false);
            Alert.updateEventAlerts();
        }
        return Completable.complete();
    }

    public Single<Response<String>> downloadPackage(Context context, int appId, boolean settingsOnly) {
        final Single<Response<String>> downloadPackage;
        if (Utils.hasNetwork(context)) {
            if (settingsOnly) {
                String token = PreferencesFactory.getGlobalPreferences().getTokenForAppId(appId);
                // The accounts base URL can be overridden with the fest.accounts.url system
                // property. The app ID is appended to the path, and the stored token for that app
                // is sent with the request.
                downloadPackage = FestApiClient.getInstance().getService().getAppSettings(System.getProperty("fest.accounts.url", "https://services.eventhub.example/api/") + "Accounts.svc/getAuthAppSettings/" + appId, token);
            } else {
                String languageCode = LanguageUtils.getBestMatchLanguage();
                // The preference chooses between the token-authenticated v2 download and the other
                // one, which sends only the app ID and language.
                if (PreferencesFactory.getGlobalPreferences().useV2Package()) {
                    String token = PreferencesFactory.getGlobalPreferences().getTokenForAppId(appId);
                    downloadPackage = FestApiClient.getInstance().downloadV2Package(appId, token, languageCode);
                } else {
                    downloadPackage = FestApiClient.getInstance().downloadPackage(appId, languageCode);
                }
            }
        } else {
            // Without network the error goes through the normal error path of updatePackage, which
            // runs the bundled fallback.
            downloadPackage = Single.error(new Exception("Couldn't update package. No connection."));
        }
        return downloadPackage;
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // A value of -1 marks a missing APP_ID; such work is dropped without a download or a
        // completion broadcast.
        int appId = intent.getIntExtra(APP_ID, -1);
        boolean settingsOnly = intent.getBooleanExtra(DOWNLOAD_SETTINGS_ONLY, false);

        if (appId != -1) {
            updatePackage(getApplicationContext(), appId, settingsOnly);
        }
    }

    public void updatePackage(Context context, int appId, boolean settingsOnly) {
        Single<Response<String>> downloadPackage = downloadPackage(context,appId, settingsOnly);
        // blockingAwait holds the worker thread until the chain ends, since the job counts as done
        // once onHandleWork returns. A non-success Retrofit response has a null body, which
        // importPackage treats like a failed download. The fallback import runs before doFinally
        // broadcasts, and onErrorComplete swallows the error so it does not reach blockingAwait.
        downloadPackage.subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .flatMapCompletable(response -> importPackage(response.body(), appId))
                // fall back to the bundled package when the download fails
                .doOnError(throwable -> importPackage(null, appId))
                .doFinally(() -> LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PACKAGE_DOWNLOADING_COMPLETE)))
                .doOnError(Throwable::printStackTrace)
                .onErrorComplete()
                .blockingAwait();
    }
}
