/*
 * Wraps a Retrofit client for the Fest.svc endpoints and writes fetched items into per-app SQLite
 * databases. The constructor builds an OkHttp client with a disk cache and stores the Retrofit
 * object in a static field, which getService then needs in order to create the shared service
 * proxy. Package downloads differ only in the path segment and token they pass. Item fetches post
 * a JSON payload, map the reply through CreateModelFunction and pass the result to
 * SaveModelConsumer, which receives the caller's callback.
 */
package com.bridania.master.api;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;

import app.model.loader.CreateModelFunction;
import app.model.loader.ErrorCompleteConsumer;
import app.model.loader.SaveModelConsumer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

@SuppressLint("CheckResult")
public class FestApiClient {

    public static FestApiClient instance;
    public static Retrofit retrofit;
    public static FestApiClientService service;

    public static final String TAG = "FestApiClient";
    public Cache cache;

    public FestApiClient() {
        // HTTP responses are cached up to 10 MB in a retrofit_cache folder under the app cache
        // directory.
        File httpCacheDirectory = new File(ContextHelper.getApplicationContext().getCacheDir(), "retrofit_cache");
        cache = new Cache(httpCacheDirectory, 10 * 1024 * 1024);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // At level NONE the interceptor stays in the chain but logs nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(logging).build();

        // Each construction overwrites the static retrofit. The fest.api.url system property can
        // replace the default base URL. Scalars is registered before Gson, so String bodies and
        // replies are handled as plain text and Gson handles typed models.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("fest.api.url", "https://services.eventapi.example/api/"))
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static FestApiClient getInstance() {
        if (instance == null) {
            instance = new FestApiClient();
        }
        return instance;
    }

    public FestApiClientService getService() {
        // Built once from the static retrofit, so a later constructor call does not refresh this
        // proxy.
        if (service == null) {
            service = retrofit.create(FestApiClientService.class);
        }
        return service;
    }

    /**
     * Clear OkHttp Cache
     */
    public void clearCache() {
        // evictAll can throw an IOException; any failure is swallowed, leaving whatever stayed in
        // the cache.
        try {
            if (cache != null) {
                cache.evictAll();
            }
        } catch (Exception ex) {
            // i/o error: skip it
        }
    }

    /**
     * With appId 12 and loc "en" this requests Fest.svc/packages/12?loc=en; Retrofit leaves the
     * null token out of the query.
     */
    public Single<Response<String>> downloadPackage(int appId, String loc) {
        return requestPackage("packages", appId, null, loc);
    }

    public Single<Response<String>> downloadV2Package(int appId, String token, String loc) {
        return requestPackage("packages-v2", appId, token, loc);
    }

    /**
     * v2 fills the second path segment and time fills the token query parameter; the two download
     * methods pass "packages" or "packages-v2".
     */
    public final Single<Response<String>> requestPackage(String v2, int appId, String time, String loc) {
        return getInstance().getService().downloadPackage("Fest.svc", v2, appId, time, loc);
    }

    public void fetchAndSaveItem(String modelName, long entityId, final int appId, final FestApiCallback callback) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("EntityId", entityId);
            payload.put("AppId", appId);
            // A failing put is only logged, so the request still goes out with whatever fields
            // were added before it.
            payload.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The stored token for this app becomes the Authorization header value exactly as stored.
        String token = PreferencesFactory.getGlobalPreferences().getTokenForAppId(appId);

        String data = payload.toString();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", token);

        // The POST runs on a new thread and the later steps on the main thread. The reply goes
        // through CreateModelFunction for modelName, the result goes to SaveModelConsumer with the
        // callback and appId, and errors go to ErrorCompleteConsumer with the callback.
        getInstance().getService().getFestItem("Fest.svc", modelName, headers, data).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).flatMap(new CreateModelFunction(this, modelName))
                .subscribe(new SaveModelConsumer(this, callback, appId, modelName), new ErrorCompleteConsumer(callback));
    }

    public final void saveModel(FestModel festModel, int appId) {
        // CONFLICT_IGNORE keeps an existing row that clashes on a unique or primary key and skips
        // this insert without raising an error.
        DatabaseFactory.getAppDatabase(appId)
                .insertWithOnConflict(festModel.getTableName(), festModel.getContentValues(new ContentValues()), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public Single<FestModel> createModelFromJson(String modelName, String jsonString) {
        FestModel festModel = null;
        FestApiModel apiModel;
        // Deserializes only when a JSON string is present and FestApiModel has a model registered
        // for the name.
        if ((jsonString != null) && ((apiModel = FestApiModel.getModel(modelName)) != null)) {
            festModel = apiModel.deserialize(jsonString);
        }
        return Single.just(festModel);
    }

    public interface FestApiCallback {
        void onComplete(FestModel festModel);
    }

    public interface FestStringCallback {
        void onComplete(String response);
    }
}
