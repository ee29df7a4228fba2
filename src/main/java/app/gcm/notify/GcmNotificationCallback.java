/*
 * Callback for a Fest API request that posts a notification for the stored news item through the
 * GCM service when the call completes; the FestModel result itself is ignored.
 */
package app.gcm.notify;

import android.content.Intent;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.FestModel;
import com.bridania.master.model.News;
import com.bridania.master.push.gcm.GCMIntentService;

/**
 * Once the API call completes, posts a notification for the given news item
 * through the service's sendNotification().
 */
public final class GcmNotificationCallback
implements FestApiClient.FestApiCallback {

    public final GCMIntentService service;
	public final Intent     intent;
	public final String     tag;
	public final News  	 news;

    public GcmNotificationCallback(GCMIntentService service, Intent intent, String tag, News news) {
        this.service = service;
        this.intent = intent;
        this.tag = tag;
        this.news = news;
    }

    @Override
    public void onComplete(FestModel festModel) {
        // currentTag is read from the service when the call completes, not when this callback is
        // built, so any change made to it in between is what gets used.
        service.sendNotification(intent, tag, news.getTitle(), news.getId(), service.currentTag);
    }
}
