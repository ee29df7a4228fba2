package app.packager;

import com.bridania.master.packager.PackageService;

import io.reactivex.functions.Action;

/**
 * Shared stateless completion callback; it only reads the service tag.
 */
public final class CompletionLogAction implements Action {

    public static final CompletionLogAction instance = new CompletionLogAction();

    @Override
    public final void run() {
        String tag = PackageService.TAG;
    }

}
