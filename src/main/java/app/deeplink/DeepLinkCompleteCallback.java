/*
 * Handles the result of the deep link fetch by using two flags shared with the activity, itemFound
 * and retryEnabled. A non-null model either launches the stored intent at once, when itemFound is
 * already set, or sets retryEnabled so that whoever sets itemFound later does the launch. A null
 * model reveals the not-found view and logs an analytics event.
 */
package app.deeplink;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.FestModel;
import com.bridania.master.deeplink.DeepLinkActivity;

public final class DeepLinkCompleteCallback implements FestApiClient.FestApiCallback {

    public final DeepLinkActivity activity;
    public final Intent intent;

    public DeepLinkCompleteCallback(final DeepLinkActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onComplete(final FestModel festModel) {
        if (festModel != null) {
            // itemFound is set by PendingDeepLinkRunner; if it is already true, this callback
            // finished second and launches the intent itself.
            if (activity.itemFound) {
                activity.launchIntent(intent);
            } else {
                activity.retryEnabled = true;
            }
        } else {
            // Checking for GONE first means the view is shown and the event tracked only on the
            // first null result; later null results while the view is visible do nothing.
            if (activity.itemNotFoundView.getVisibility() == View.GONE) {
                activity.itemNotFoundView.setVisibility(View.VISIBLE);
                // The event carries category and type parameters whose keys and values all come
                // from string resources.
                Bundle bundle = new Bundle();
                bundle.putString(activity.getString(R.string.analytics_param_key_category), activity.getString(R.string.analytics_param_value_notifications));
                bundle.putString(activity.getString(R.string.analytics_param_key_type), activity.getString(R.string.analytics_param_value_deep_link));
                AnalyticsManagerVersion4.trackEvent(activity, activity.getString(R.string.analytics_event_infounavailable), bundle);
            }
        }
    }
}
