/*
 * Opens the live chat page in a Chrome Custom Tab and then closes itself, so the activity only
 * forwards the user. It logs a view event, reads optional room, message and thread ids from the
 * intent, and LiveChatViewModel turns them into a query string added to the chat URL from the app
 * preferences. With no ids the base URL is opened unchanged.
 */
package com.bridania.master.livechat;

import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.ViewModelProviders;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;

public class LiveChatActivity extends BaseActivity {

    public static final String LIVECHAT_ROOM_ID = "livechat_room_id";
    public static final String LIVECHAT_MESSAGE_ID = "livechat_message_id";
    public static final String LIVECHAT_THREAD_ID = "livechat_thread_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.livechat_activity);

        Bundle livechatEventBundle = new Bundle();
        livechatEventBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_livechat));
        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_view), livechatEventBundle);

        String roomId = getIntent().getStringExtra(LIVECHAT_ROOM_ID);
        String messageId = getIntent().getStringExtra(LIVECHAT_MESSAGE_ID);
        String threadId = getIntent().getStringExtra(LIVECHAT_THREAD_ID);
        LiveChatViewModel chatViewModel = ViewModelProviders.of(this).get(LiveChatViewModel.class);

        // A null result means none of the three extras was set, so nothing is appended to the base
        // URL.
        String messageQuery = chatViewModel.createUrlArgs(roomId, messageId, threadId);
        String liveChatUrl = PreferencesFactory.getActiveAppPreferences().getLiveChatUrl();

        if(messageQuery != null) {
            liveChatUrl = liveChatUrl + messageQuery;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The tab toolbar uses the app's main colour.
        builder.setToolbarColor(getResources().getColor(R.color.main_fest_color));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(liveChatUrl));

        // Finished at once, so going back from the tab does not land on an empty activity.
        finish();
    }
}
