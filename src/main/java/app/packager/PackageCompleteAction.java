package app.packager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.broadcast.TextHelper;

import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.functions.Action;

/**
 * Marks the first run as done and broadcasts "COMPLETE" once the package has been processed.
 */
public final class PackageCompleteAction implements Action {

    public final PackageService service;

    public PackageCompleteAction(PackageService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        PreferencesFactory.getActiveAppPreferences().markFirstRun();
        TextHelper.broadcastAction("COMPLETE", LocalBroadcastManager.getInstance(service));
    }

}
