/*
 * Error callback for package import: whatever the throwable, it calls the service's importPackage
 * again with the retry count captured at construction.
 */
package app.packager;

import com.bridania.master.packager.PackageService;

import io.reactivex.functions.Consumer;

public final class PackageErrorConsumer implements Consumer<Throwable> {

    public final PackageService service;
    /**
     * Forwarded unchanged to importPackage on every error; nothing here changes it.
     */
    public final int retries;

    public PackageErrorConsumer(PackageService service, int retries) {
        this.service = service;
        this.retries = retries;
    }

    @Override
    public final void accept(Throwable throwable) {
        // The retry runs for every error.
        service.importPackage("", retries);
    }

}
