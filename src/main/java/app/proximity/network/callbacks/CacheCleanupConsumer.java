/*
 * RxJava consumer for a Retrofit response that, when the call succeeded with a body, deletes each
 * file listed in the cache directory whose name starts with the failed presence log prefix.
 */
package app.proximity.network.callbacks;

import android.content.Context;

import io.reactivex.functions.Consumer;

import java.io.File;

import retrofit2.Response;

public final class CacheCleanupConsumer implements Consumer {
    public final File cacheDir;
    public final Context context;

    public CacheCleanupConsumer(File cacheDir, Context context) {
        this.cacheDir = cacheDir;
        this.context = context;
    }

    @Override
    public final void accept(Object it) {
        Response response = (Response) it;
        // An unsuccessful response or an empty body leaves every cached file in place.
        if (response.isSuccessful() && response.body() != null) {
            for (String fileName : this.cacheDir.list()) {
                if (fileName.startsWith("failed_presence_logs")) {
                    this.context.deleteFile(fileName);
                }
            }
        }
    }
}
