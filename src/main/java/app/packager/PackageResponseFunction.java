/*
 * Turns a Retrofit string response into the Completable for the next step: only a successful
 * response with a network status of 200 triggers importPackage with its body and retry count, and
 * an unsuccessful one yields an error.
 */
package app.packager;

import com.bridania.master.packager.PackageService;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

import retrofit2.Response;

public final class PackageResponseFunction implements Function<Response<String>, CompletableSource> {

    public final PackageService service;
    public final int retries;

    public PackageResponseFunction(PackageService service, int retries) {
        this.service = service;
        this.retries = retries;
    }

    @Override
    public final CompletableSource apply(Response<String> response) {
        Completable importAction;
        if (response.isSuccessful()) {
            // A null networkResponse means OkHttp answered without using the network, such as from
            // its cache, so nothing is imported.
            if (response.raw().networkResponse() != null) {
                int code = response.raw().networkResponse().code();
                if (code == 200) {
                    importAction = service.importPackage(response.body(), retries);
                } else {
                    importAction = Completable.complete();
                }
            } else {
                importAction = Completable.complete();
            }
        } else {
            importAction = Completable.error(new Throwable("Unsuccessful package response."));
        }
        return importAction;
    }

}
