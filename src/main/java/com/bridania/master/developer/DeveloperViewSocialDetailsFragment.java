/*
 * Shows the social settings of the active app: its app id, its push, news and deep link push feed
 * ids, and the Facebook app id and secret. onViewCreated reads the app preferences and social
 * preferences, then asks ModelQueries for the three feed ids keyed by the app id. It stores each
 * value as a string field and writes it into its view. Finally it installs its toolbar as the
 * action bar with a tinted back arrow. This fragment handles no clicks.
 */
package com.bridania.master.developer;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.AppAwarePreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.preferences.SocialPreferences;

public class DeveloperViewSocialDetailsFragment extends BaseFragment {

    public TextView appIdView;
    public TextView newsFeedIdView;
    public TextView pushFeedIdView;
    public TextView deepLinkPushFeedIdView;
    public TextView facebookAppIdView;
    public TextView facebookTokenView;
    public Toolbar toolbar;

    /**
     * Text snapshots made once in onViewCreated and never refreshed.
     */
    public String appId;
    public String newsFeedId;
    public String pushFeedId;
    public String deepLinkPushFeedId;
    public String facebookAppId;
    public String facebookAppSecret;

    public DeveloperViewSocialDetailsFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.developer_view_social_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        AppAwarePreferences appPreferences = PreferencesFactory.getActiveAppPreferences();
        SocialPreferences socialPreferences = PreferencesFactory.getActiveSocialPreferences();

        appIdView = (TextView) rootView.findViewById(R.id.details_app_id_value_textview);
        pushFeedIdView = (TextView) rootView.findViewById(R.id.details_push_feed_id_value_textview);
        newsFeedIdView = (TextView) rootView.findViewById(R.id.details_news_feed_id_value_textview);
        deepLinkPushFeedIdView = (TextView) rootView.findViewById(R.id.details_deep_link_push_feed_id_value_textview);
        facebookAppIdView = (TextView) rootView.findViewById(R.id.details_facebook_app_id_value_textview);
        facebookTokenView = (TextView) rootView.findViewById(R.id.details_facebook_token_value_textview);

        // Read once and reused as the key for every feed lookup, so all three feed ids belong to
        // the same app.
        int activeAppId = appPreferences.getAppId();
        // activeAppId is an int; as a string, setText shows the number instead of looking it up as
        // a resource id.
        appId = activeAppId + "";
        // Concatenation converts each query result to a string for display.
        pushFeedId = ModelQueries.getPushFeedId(activeAppId) + "";
        newsFeedId = ModelQueries.getNewsFeedId(activeAppId) + "";
        deepLinkPushFeedId = ModelQueries.getDeepLinkPushFeedId(activeAppId) + "";
        facebookAppId = socialPreferences.getFacebookAppId();
        facebookAppSecret = socialPreferences.getFacebookAppSecret();

        appIdView.setText(appId);
        pushFeedIdView.setText(pushFeedId);
        newsFeedIdView.setText(newsFeedId);
        deepLinkPushFeedIdView.setText(deepLinkPushFeedId);
        facebookAppIdView.setText(facebookAppId);
        // The token view is filled with the stored Facebook app secret.
        facebookTokenView.setText(facebookAppSecret);

        toolbar = (Toolbar) rootView.findViewById(R.id.developer_view_social_details_toolbar);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Must run before getSupportActionBar below, which then returns the bar backed by this
        // toolbar.
        activity.setSupportActionBar(toolbar);

        //set custom toolbar icon (from ic_action_arrow_back)
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        // SRC_ATOP tints the back arrow with the nav bar text color and keeps its outline.
        backArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(backArrow);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
