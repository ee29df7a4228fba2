/*
 * Marks the activity's item as found and launches the stored intent if the fetch callback has
 * already set retryEnabled; otherwise that callback sees itemFound later and launches instead.
 */
package app.deeplink;

import android.content.Intent;

import com.bridania.master.deeplink.DeepLinkActivity;

public class PendingDeepLinkRunner implements Runnable {

    public final DeepLinkActivity activity;
    public final Intent intent;

    public PendingDeepLinkRunner(final DeepLinkActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.itemFound = true;
        if (activity.retryEnabled) {
            activity.launchIntent(intent);
        }
    }
}
