package com.bridania.master.social.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.web.BaseWebViewClient;
import com.bridania.master.web.WebActivity;

import app.broadcast.TextHelper;

/**
 * Renders one news item as local HTML in a web view and records analytics for notification-type
 * items.
 */
public class NewsDetailFragment extends BaseFragment {

    public static final String TAG = NewsDetailFragment.class.getSimpleName();

    public static final String EXTRA_NEWS_ID = "news_id";

    public LinearLayout emptyLayout;
    public WebView webView;

    public static NewsDetailFragment newInstance(long newsId) {

        Bundle args = new Bundle();
        args.putLong(EXTRA_NEWS_ID, newsId);

        NewsDetailFragment result = new NewsDetailFragment();

        result.setArguments(args);

        return result;
    }

    /**
     * Builds a styled HTML page: date, then escaped title and body, each escaped before being
     * added.
     */
    public final void displayNews(News news) {

        long dateMills = news.getCreatedDate();
        String title = news.getTitle();
        String text = news.getText();

        StringBuilder builder = TextHelper.newBuilderPair("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>", "<style>\n" +
                "body {\n" +
                "margin: 0 20px;\n" +
                "background: url(blank) repeat-y;\n" +
                "}\n" +
                "\n" +
                ".news_title {\n" +
                "color: #333;\n" +
                "font-family: serif, times,  georgia;\n" +
                "font-weight: bold;\n" +
                "font-size:1.2em;\n" +
                "width:15em;\n" +
                "padding:.3em 0;\n" +
                "border-top: 1px solid #d3d3d3;\n" +
                "line-height: 1.2em;\n" +
                "}\n" +
                ".newstitle_cont {\n" +
                "margin:.8em 0 .3em 0;\n" +
                "overflow:visible;\n" +
                "position:relative;\n" +
                "}\n" +
                ".date {\n" +
                "color:#333;\n" +
                "font-size:.6em;\n" +
                "text-transform:uppercase;\n" +
                "font-family:arial,helvetica;\n" +
                "margin:0;\n" +
                "padding: 8px 0 10px 0;\n" +
                "z-index:100;\n" +
                "display: inline-block;\n" +
                "}\n" +
                ".time {\n" +
                "color:#333;\n" +
                "font-size:.6em;\n" +
                "text-transform:uppercase;\n" +
                "font-family:arial,helvetica;\n" +
                "margin:0;\n" +
                "padding: 8px 0 10px 0;\n" +
                "z-index:100;\n" +
                "display: inline-block;\n" +
                "float: right;\n" +
                "}\n" +
                ".category {\n" +
                "color:#333;\n" +
                "font-size:.9em;\n" +
                "font-family:arial,helvetica;\n" +
                "margin:0;\n" +
                "padding: 0 0 5px 0;\n" +
                "z-index:100;\n" +
                "font-style: italic;\n" +
                "font-weight: bold;\n" +
                "display: inline-block;\n" +
                "}\n" +
                ".news_content {\n" +
                "color: #888;\n" +
                "font-size:1.2em;\n" +
                "margin: .5em 0;\n" +
                "padding:0 0 .7em;\n" +
                "}\n" +
                "</style>\n" +
                "\n" +
                "<div class='newstitle_cont'>\n" +
                "<span class='postmeta'>")
                .append(Utils.getNewsDetailDate(dateMills)).append("</span>\n<div class='news_title'>");

        builder.append(Utils.escapeHtmlContent(title)).append("</div>\n</div>");

        builder.append(Utils.escapeHtmlContent(text));

        builder.append("</div>\n</div>\n<div class='news_content'>")
                .append("</div>");

        // Linkify only adds spans; converting back with toString() drops them, so the loaded HTML
        // has the same text.
        SpannableString formedHtml = new SpannableString(builder.toString());

        String html = formedHtml.toString();

        SpannableString sp = new SpannableString(html);

        Linkify.addLinks(sp, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

        html = sp.toString();

        // Local html content
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public BaseWebViewClient getWebViewClient(final Context context, final ProgressDialog progressBar) {

        return new BaseWebViewClient(context, progressBar) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Any URL starting with "http" (including https) opens in WebActivity instead of
                // navigating inside this view.
                if (url != null && url.startsWith("http")) {

                    Intent launchLinkIntent = new Intent(NewsDetailFragment.this.getContext(), WebActivity.class);
                    launchLinkIntent.putExtra("webview_url", url);

                    NewsDetailFragment.this.startActivity(launchLinkIntent);

                    return true;

                } else {

                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.news_detail_activity, container, false);
    }

    @Override
    public void onResume() {

        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getClass());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        webView = (WebView) view.findViewById(R.id.news_detail_webview);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        // Passes no progress dialog.
        webView.setWebViewClient(getWebViewClient(getActivity(), null));

        long newsId = getArguments().getLong(EXTRA_NEWS_ID);

        // Used below to look up this app's push feed id for comparison.
        int appId = PreferencesFactory.getActiveAppPreferences().getAppId();

        try {
            // A missing item or any failure in the lookup, analytics or rendering shows the empty
            // layout instead.
            News news = (News) ModelCore.getCore().requestModel(Model.ModelType.NEWS, newsId);

            // Checked in order: segmented push first, then on-site feed, then push feed; an item
            // matches at most one branch, and other feeds send no event.
            if (news.isSegmentedPush())
            {
                Bundle paramsBundle = new Bundle();
                paramsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_segmented_pushes));
                paramsBundle.putString(getString(R.string.analytics_param_key_type), "Segmented Push");
                paramsBundle.putString(getString(R.string.analytics_param_key_title), news.getTitle());
                paramsBundle.putString(getString(R.string.analytics_param_key_message), news.getText());
                paramsBundle.putString(getString(R.string.analytics_param_key_pushid), String.valueOf(news.getId()));

                String analyticsEvent = getString(R.string.analytics_event_engagement);
                AnalyticsManagerVersion4.trackEvent(getContext(), analyticsEvent, paramsBundle);
            }
            // Proximity (on-site) notifications are tracked separately from general ones
            else if (news.getFeedId() == PreferencesFactory.getActiveAppPreferences().getOnSiteFeedTypeId()){
                Bundle paramsBundle =  new Bundle();
                paramsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_notifications));
                paramsBundle.putString(getString(R.string.analytics_param_key_type), "Presence");
                paramsBundle.putString(getString(R.string.analytics_param_key_title), news.getTitle());
                paramsBundle.putString(getString(R.string.analytics_param_key_message), news.getText());
                paramsBundle.putString(getString(R.string.analytics_param_key_pushid), String.valueOf(news.getId()));
                String analyticsEvent = getString(R.string.analytics_event_engagement);
                AnalyticsManagerVersion4.trackEvent(getContext(), analyticsEvent, paramsBundle);
            }
            else if (news.getFeedId() == ModelQueries.getPushFeedId(appId)) {
                Bundle paramsBundle = new Bundle();
                paramsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_notifications));
                paramsBundle.putString(getString(R.string.analytics_param_key_type), "Push");
                paramsBundle.putString(getString(R.string.analytics_param_key_title), news.getTitle());
                paramsBundle.putString(getString(R.string.analytics_param_key_message), news.getText());
                paramsBundle.putString(getString(R.string.analytics_param_key_pushid), String.valueOf(news.getId()));
                String analyticsEvent = getString(R.string.analytics_event_engagement);
                AnalyticsManagerVersion4.trackEvent(getContext(), analyticsEvent, paramsBundle);
            }

            displayNews(news);

        } catch (Exception e) {
            e.printStackTrace();
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // Mark all notifications as read
        ModelQueries.setAllNotificationsToRead(Utils.getNotificationFeedIdsString());
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }
}
