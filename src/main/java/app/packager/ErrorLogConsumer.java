package app.packager;

import com.bridania.master.packager.PackageService;

import io.reactivex.functions.Consumer;

/**
 * Shared stateless error callback; it reads the service tag and does nothing else.
 */
public final class ErrorLogConsumer implements Consumer<Throwable> {

    public static final ErrorLogConsumer instance = new ErrorLogConsumer();

    @Override
    public final void accept(Throwable throwable) {
        String tag = PackageService.TAG;
    }

}
