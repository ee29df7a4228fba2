/*
 * Builds a social landing screen with two sections, pages and hashtags, from the active social
 * preferences. onViewCreated treats an empty preference string as not configured. It turns each
 * configured platform into a row through createSocialItem and adds each row, followed by a thin
 * separator, to its section's LinearLayout. The pages section is hidden when none of Instagram,
 * Facebook, Snapchat, Twitter or YouTube is set, and the hashtag section when neither hashtag is
 * set. Each row's click logs an analytics event, then opens the deep link if the app was found
 * installed, Spotify's web URL through the system, or the in-app WebActivity. Installed state is
 * checked only when the rows are built.
 */
package com.bridania.master.social;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;

/**
 * Holds no fields of its own; all rows are rebuilt from preferences each time the view is created,
 * so preference changes show up only after the view is recreated.
 */
public class SocialLandingFragment extends BaseFragment {

    /**
     * Builds one detached row and binds a click handler that captures all arguments, so the row's
     * behaviour is fixed at creation. deeplinkUrl is used only when isInstalled is true, and
     * webUrl only when it is false. platform serves both as the analytics value and as the Spotify
     * test, so it must equal getString(R.string.spotify) exactly for the Spotify branch to run.
     */
    public final RelativeLayout createSocialItem(int imageId, String title, String subTitle, String deeplinkUrl, String webUrl, String platform, boolean isInstalled) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflating with a null root drops the layout_ attributes on the row's root, so the row
        // takes the default params of the LinearLayout it is later added to.
        RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(R.layout.social_landing_item, null, false);

        FestImageView socialIcon = (FestImageView) itemLayout.findViewById(R.id.social_icon);
        TextView titleText = (TextView) itemLayout.findViewById(R.id.title_text);
        TextView hashtagText = (TextView) itemLayout.findViewById(R.id.hashtag_text);

        socialIcon.setImageResource(imageId);
        titleText.setText(title);
        // Hashtag rows pass an empty subtitle, which leaves this text blank rather than hiding it.
        hashtagText.setText(subTitle);


        itemLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before any navigation, so a click is counted even if the
                // activity that follows is not started.
                Bundle landingBundle = new Bundle();
                landingBundle.putString(SocialLandingFragment.this.getString(R.string.analytics_param_key_category), SocialLandingFragment.this.getString(R.string.analytics_param_value_main));
                // The platform value is the display string from resources, such as
                // getString(R.string.instagram), not a package name.
                landingBundle.putString(SocialLandingFragment.this.getString(R.string.analytics_param_key_platform), platform);
                AnalyticsManagerVersion4.trackEvent(getContext(), SocialLandingFragment.this.getString(R.string.analytics_event_socials), landingBundle);
			    // When the app is installed, the deep link is handed to the system as a plain
			    // ACTION_VIEW. For Twitter and YouTube the deep link equals the web URL, so this
			    // opens that URL.
			    if(isInstalled) {
			        Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW);
                    deeplinkIntent.setData(Uri.parse(deeplinkUrl));
                    startActivity(deeplinkIntent);
			    }
			    else if (platform.equals(getString(R.string.spotify))){
                    Intent spotifyWebIntent = new Intent(Intent.ACTION_VIEW);
                    spotifyWebIntent.setData(Uri.parse(webUrl));
                    startActivity(spotifyWebIntent);
                }
			    else{
                    // Every other uninstalled platform opens inside the app. The URL and the row
                    // title are passed under the literal extra keys below.
                    Intent socialIntent = new Intent(getContext(), WebActivity.class);
                    socialIntent.putExtra("webview_url", webUrl);
                    // For hashtag rows this title is the "#tag" text, so the web screen shows the
                    // hashtag.
                    socialIntent.putExtra("title_string",title);
                    startActivity(socialIntent);
			    }
			}
        });
        return itemLayout;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.social_section, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen from a launched app or WebActivity
        // logs another screen view.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_social));
    }

    @Override
    public void onViewCreated(View rootView, Bundle b) {
        super.onViewCreated(rootView, b);

        // Pages and hashtags go into two separate containers, and each is filled and hidden
        // independently below.
        LinearLayout socialPagesLayout = (LinearLayout) rootView.findViewById(R.id.social_pages_layout);
        LinearLayout socialHashtagsLayout = (LinearLayout) rootView.findViewById(R.id.social_hashtags_layout);

        // A platform counts as configured only when its value is not the empty string; these
        // checks read the preferences once, when the view is created.
        boolean hasInstagram = !PreferencesFactory.getActiveSocialPreferences().getInstagramUsername().equals("");
        boolean hasFacebook = !PreferencesFactory.getActiveSocialPreferences().getFacebookUserName().equals("");
        boolean hasSnapchat = !PreferencesFactory.getActiveSocialPreferences().getSnapchatUsername().equals("");
        boolean hasTwitter = !PreferencesFactory.getActiveSocialPreferences().getTwitterAtName().equals("");
        boolean hasSpotify = !PreferencesFactory.getActiveSocialPreferences().getSpotifySocialUrl().equals("");
        // The Spotify row needs all three of the social URL, display name and deep link to be
        // non-empty.
        boolean hasSpotifyDisplayName = !PreferencesFactory.getActiveSocialPreferences().getSpotifyDisplayName().equals("");
        boolean hasSpotifyDeepLinkUrl = !PreferencesFactory.getActiveSocialPreferences().getSpotifyDeepLinkUrl().equals("");
        // YouTube needs both a username, which is shown, and a channel URL, which is opened, to be
        // non-empty.
        boolean hasYoutube = !PreferencesFactory.getActiveSocialPreferences().getYoutubeUsername().equals("")
                && !PreferencesFactory.getActiveSocialPreferences().getYoutubeChannelUrl().equals("");

        // Only visibility changes here; the rows below are still built from the individual flags.
        if (!hasInstagram && !hasFacebook && !hasSnapchat && !hasTwitter && !hasYoutube) {
            socialPagesLayout.setVisibility(View.GONE);
        }

        socialPagesLayout = (LinearLayout) socialPagesLayout.findViewById(R.id.social_pages_layout);

        // Row order on screen follows the order of the blocks below: Instagram, Facebook,
        // Snapchat, Twitter, YouTube, then Spotify.
        ArrayList<RelativeLayout> socialLayouts = new ArrayList<>();

        if (hasInstagram) {
            String item = getString(R.string.instagram);
            // The web URL and the deep link are both a base string from resources with the
            // username appended directly, with no separator added.
            String url = getString(R.string.base_instagram_page_url) + PreferencesFactory.getActiveSocialPreferences().getInstagramUsername();
            String deepLinkUrl = getString(R.string.base_instagram_page_uri) + PreferencesFactory.getActiveSocialPreferences().getInstagramUsername();
            boolean isInstagramInstalled = Utils.isAppInstalled(getContext(), getString(R.string.instagram_package_name));
            socialLayouts.add(createSocialItem(R.drawable.instagram_ic, getString(R.string.instagram), "@" + PreferencesFactory.getActiveSocialPreferences().getInstagramUsername(), deepLinkUrl, url, item, isInstagramInstalled));
        }

        if (hasFacebook) {
            String item = getString(R.string.facebook);
            // The Facebook links use the page ID, while the check above and the displayed subtitle
            // use the username.
            String url = getString(R.string.base_facebook_page_url) + PreferencesFactory.getActiveSocialPreferences().getFacebookPageID();
            String deepLinkUrl = getString(R.string.base_facebook_page_uri) + PreferencesFactory.getActiveSocialPreferences().getFacebookPageID();
            boolean isFacebookInstalled = Utils.isAppInstalled(getContext(), getString(R.string.facebook_package_name));
            socialLayouts.add(createSocialItem(R.drawable.facebook_social_ic, getString(R.string.facebook), PreferencesFactory.getActiveSocialPreferences().getFacebookUserName(), deepLinkUrl, url, item, isFacebookInstalled));
        }

        if (hasSnapchat) {
            String item = getString(R.string.snapchat);
            // The web URL is the base string alone; only the deep link has the username appended.
            String url = getString(R.string.base_snapchat_page_url);
            String deepLinkUrl = getString(R.string.base_snapchat_page_uri) + PreferencesFactory.getActiveSocialPreferences().getSnapchatUsername();
            boolean isSnapchatInstalled = Utils.isAppInstalled(getContext(), getString(R.string.snapchat_package_name));
            socialLayouts.add(createSocialItem(R.drawable.snapchat_ic, getString(R.string.snapchat), PreferencesFactory.getActiveSocialPreferences().getSnapchatUsername(), deepLinkUrl, url, item, isSnapchatInstalled));
        }

        if (hasTwitter) {
            String item = getString(R.string.twitter);
            String url = getString(R.string.base_twitter_page_url) + PreferencesFactory.getActiveSocialPreferences().getTwitterAtName();
            boolean isTwitterInstalled = Utils.isAppInstalled(getContext(), getString(R.string.twitter_package_name));
            // The same URL is passed as both deep link and web URL, so the installed and
            // uninstalled paths open one address by different routes.
            socialLayouts.add(createSocialItem(R.drawable.twitter_ic, getString(R.string.twitter), "@" + PreferencesFactory.getActiveSocialPreferences().getTwitterAtName(), url, url, item, isTwitterInstalled));
        }


        if (hasYoutube) {
            String item = getString(R.string.youtube);
            String url = PreferencesFactory.getActiveSocialPreferences().getYoutubeChannelUrl();
            boolean isYoutubeInstalled = Utils.isAppInstalled(getContext(), getString(R.string.youtube_package_name));
            // The channel URL from preferences is used unchanged for both link slots, and the
            // subtitle shows the username without a leading "@".
            socialLayouts.add(createSocialItem(R.drawable.youtube_ic, getString(R.string.youtube), PreferencesFactory.getActiveSocialPreferences().getYoutubeUsername(), url, url, item, isYoutubeInstalled));
        }

        if (hasSpotify && hasSpotifyDisplayName && hasSpotifyDeepLinkUrl) {
            String item = getString(R.string.spotify);
            String url = PreferencesFactory.getActiveSocialPreferences().getSpotifySocialUrl();
            // Both Spotify links come straight from preferences, with no base string prepended.
            String deepLinkUrl = PreferencesFactory.getActiveSocialPreferences().getSpotifyDeepLinkUrl();
            boolean isSpotifyInstalled = Utils.isAppInstalled(getContext(), getString(R.string.spotify_package_name));
            socialLayouts.add(createSocialItem(R.drawable.spotify_social_ic, getString(R.string.spotify), PreferencesFactory.getActiveSocialPreferences().getSpotifyDisplayName(), deepLinkUrl, url, item, isSpotifyInstalled));
        }

        // A separator follows each row, the last one included, so a section with three rows gets
        // three separators.
        for (int i = 0; i < socialLayouts.size(); i++) {
            socialPagesLayout.addView(socialLayouts.get(i));

            int pixels = 1;
            // Converts 1 dp to pixels, and the int cast below truncates. Density 2.0 gives 2 px,
            // density 1.5 gives 1 px, and density 0.75 gives 0 px, which makes the separator
            // invisible.
            float dp = pixels * getResources().getDisplayMetrics().density;
            View separator = new View(getContext());
            separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dp));
            // A fixed color string is parsed again for each separator.
            separator.setBackgroundColor(Color.parseColor("#eeeeee"));

            socialPagesLayout.addView(separator);
        }

        // The two flags are reused for the hashtag settings, so from here they no longer describe
        // whether the page rows were shown.
        hasInstagram = !PreferencesFactory.getActiveSocialPreferences().getInstagramHashTag().equals("");
        hasTwitter = !PreferencesFactory.getActiveSocialPreferences().getTwitterHashName().equals("");

        // The hashtag section is hidden only when both hashtags are empty.
        if (!hasInstagram && !hasTwitter) {
            socialHashtagsLayout.setVisibility(View.GONE);
        }

        socialHashtagsLayout = (LinearLayout) socialHashtagsLayout.findViewById(R.id.social_hashtags_layout);

        ArrayList<RelativeLayout> hashLayouts = new ArrayList<>();

        // Hashtag rows show "#" plus the tag as their title and an empty subtitle. The row still
        // reports the platform name to analytics.
        if (hasInstagram) {
            String item = getString(R.string.instagram);
            String url = getString(R.string.base_instagram_hashtag_url) + PreferencesFactory.getActiveSocialPreferences().getInstagramHashTag();
            // The hashtag URL and deep link use separate base strings from those of the page rows,
            // with the tag appended directly.
            String deepLinkUrl = getString(R.string.base_instagram_hashtag_uri) + PreferencesFactory.getActiveSocialPreferences().getInstagramHashTag();
            boolean isInstagramInstalled = Utils.isAppInstalled(getContext(), getString(R.string.instagram_package_name));
            hashLayouts.add(createSocialItem(R.drawable.instagram_ic, "#" + PreferencesFactory.getActiveSocialPreferences().getInstagramHashTag(), "", deepLinkUrl, url, item, isInstagramInstalled));
        }

        if (hasTwitter) {
            String item = getString(R.string.twitter);
            String url = getString(R.string.base_twitter_hashtag_url) + PreferencesFactory.getActiveSocialPreferences().getTwitterHashName();
            boolean isTwitterInstalled = Utils.isAppInstalled(getContext(), getString(R.string.twitter_package_name));
            // As with the Twitter page row, the one hashtag URL fills both link slots.
            hashLayouts.add(createSocialItem(R.drawable.twitter_ic, "#" + PreferencesFactory.getActiveSocialPreferences().getTwitterHashName(), "", url, url, item, isTwitterInstalled));
        }

        // Uses the same 1 dp separator after each hashtag row as the pages section.
        for (int i = 0; i < hashLayouts.size(); i++) {
            socialHashtagsLayout.addView(hashLayouts.get(i));

            int pixels = 1;
            float dp = pixels * getResources().getDisplayMetrics().density;
            View separator = new View(getContext());
            separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dp));
            separator.setBackgroundColor(Color.parseColor("#eeeeee"));

            socialHashtagsLayout.addView(separator);
        }
    }
}
