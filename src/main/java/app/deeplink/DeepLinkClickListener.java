/*
 * Click listener that passes a stored link id, intent and deep link to the activity's fetchItem
 * whenever the bound view is clicked. Each click repeats the fetch with the values captured at
 * construction.
 */
package app.deeplink;

import android.content.Intent;
import android.view.View;

import com.bridania.master.deeplink.DeepLink;
import com.bridania.master.deeplink.DeepLinkActivity;

public final class DeepLinkClickListener implements View.OnClickListener {

    public final DeepLinkActivity activity;
    public final long linkId;
    public final Intent intent;
    public final DeepLink deepLink;

    public DeepLinkClickListener(final DeepLinkActivity activity, final long linkId, final Intent intent, final DeepLink deepLink) {
        this.activity = activity;
        this.linkId = linkId;
        this.intent = intent;
        this.deepLink = deepLink;
    }

    @Override
    public void onClick(View view) {
        // The same captured values go out on every click; nothing here clears or changes them
        // between clicks.
        activity.fetchItem(linkId, intent, deepLink);
    }
}
