/*
 * Serves as the shared base screen: it wraps each subclass's layout inside a drawer layout, fills
 * the drawer with a menu fragment in slide-in menu mode, and supplies click handlers that take the
 * tapped View and often read its tag as a URL, id, class path or file name. Many handlers only
 * close the drawer when their target is the screen already showing; otherwise they build an intent
 * and funnel it through the startActivity override, which stamps the launching class name, closes
 * drawers and suppresses the transition animation. attachBaseContext may wrap the context with
 * LokaliseContextWrapper. onCreate runs initialize before styling the action bar and status bar
 * and starting push, proximity and CoLocator work, and onDestroy disposes the subscriptions
 * collected along the way. Drawer locking follows the global menu mode and is reapplied on each
 * resume, where a one-shot health check may also open.
 */
package com.bridania.master.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.lokalise.android.sdk.core.LokaliseContextWrapper;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.LandingActivity;
import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.camera.CameraActivity;
import com.bridania.master.colocator.CoLocatorManager;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverMultiActivityV3;
import com.bridania.master.discover.NowAndNextUtils;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.form.FormActivity;
import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.healthcheck.SettingsHealthCheckActivity;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.livechat.LiveChatActivity;
import com.bridania.master.liveorder.LiveOrderActivity;
import com.bridania.master.livereservations.LiveReservationsActivity;
import com.bridania.master.livestory.LiveStoryActivity;
import com.bridania.master.map.MapActivity;
import com.bridania.master.map.maplist.MapListActivity;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.cysatra.CysaTraActivity;
import com.bridania.master.playlist.PlaylistListActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.retail.ConfigurableRetailTabActivity;
import com.bridania.master.retail.CustomRetailActivity;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.scavenger.ScavengerHuntActivity;
import com.bridania.master.search.SearchActivity;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.settings.SettingsIndicatorFragment;
import com.bridania.master.social.NewsAndSocialTabActivity;
import com.bridania.master.social.faq.FaqActivity;
import com.bridania.master.social.news.NotificationActivity;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.trivia.TriviaActivity;
import com.bridania.master.util.ActivityLaunchHelper;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestStateDrawable;
import com.bridania.master.view.FestViewInterface;
import com.bridania.master.weather.WeatherActivity;
import com.bridania.master.web.NativeWebViewActivity;
import com.bridania.master.web.WebActivity;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;

/**
 * Subclasses get drawer hosting and the shared click handlers by extending this class. They must
 * let this onCreate run before calling setContentView, because every setContentView override looks
 * up content_frame through mDrawerLayout, which only initialize assigns.
 */
public abstract class BaseActivity extends AnalyticActivity {

    public static final String EXTRA_DEFAULT = "default_extra";
    /**
     * Extra key that the startActivity override fills with the launching activity's simple class
     * name on every intent it starts.
     */
    public static final String STARTING_ACTIVITY_TAG = "StartingActivityTag-RandomGibberish-764572";

    private static final String TAG = BaseActivity.class.getSimpleName();

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Holds the Rx subscriptions made in onCreate. It is created at the start of onCreate and
     * disposed in onDestroy, so it is null before onCreate has run.
     */
    private CompositeDisposable mCompositeDisposable;

    /**
     * Pairs each drawer side with the Gravity constant DrawerLayout expects. The toggle callbacks
     * map a drawer's layout gravity back to these values, and only an exact LEFT or RIGHT gravity
     * is recognised.
     */
    public enum Direction {
        LEFT(Gravity.LEFT),
        RIGHT(Gravity.RIGHT);

        public int gravity;

        Direction(int gravity) {
            this.gravity = gravity;
        }

        public int getGravity() {
            return this.gravity;
        }
    }

    /**
     * Builds the drawer shell and is called once from onCreate, before any subclass content is
     * set. It calls super.setContentView directly because this class's own setContentView
     * overrides insert into content_frame, which does not exist until base_activity2 is inflated.
     */
    private void initialize() {
        super.setContentView(R.layout.base_activity2);

        // Only the slide-in menu mode gets a menu fragment. Its class name comes from the
        // launch_fest_layout_menu string resource, the fragment is instantiated reflectively, and
        // it replaces whatever is in menu_container.
        if(PreferencesFactory.getGlobalPreferences().getMenuMode() == GlobalPreferences.MenuMode.SLIDEIN) {
            try {
                Class<? extends Fragment> layoutClass = (Class<? extends Fragment>) Class.forName(getString(R.string.launch_fest_layout_menu));
                Fragment menuFragment = Fragment.instantiate(this, layoutClass.getName(), null);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.menu_container, menuFragment);
                transaction.commit();
            } catch (ClassNotFoundException e) {
                // If the named class cannot be loaded, the stack trace is printed and
                // menu_container stays empty; the drawer setup below still runs.
                e.printStackTrace();
            }
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The shadow is applied to the left edge only.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);

        // The toggle both drives the action bar indicator and serves as the drawer listener. Its
        // overridden callbacks read the drawer's layout gravity and forward LEFT or RIGHT to this
        // activity's onDrawerClosed and onDrawerOpened hooks; any other gravity value triggers no
        // hook.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
                int gravity = layoutParams.gravity;
                if (gravity == Gravity.LEFT) {
                    BaseActivity.this.onDrawerClosed(Direction.LEFT);
                } else if (gravity == Gravity.RIGHT) {
                    BaseActivity.this.onDrawerClosed(Direction.RIGHT);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
                int gravity = layoutParams.gravity;
                if (gravity == Gravity.LEFT) {
                    BaseActivity.this.onDrawerOpened(Direction.LEFT);
                } else if (gravity == Gravity.RIGHT) {
                    BaseActivity.this.onDrawerOpened(Direction.RIGHT);
                }
            }
        };
        // Registering the toggle as the listener is what routes open and close events to the
        // hooks, so without it onDrawerOpened would never hide the keyboard.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * Tapping the item for the current screen just closes the drawer instead of stacking a second
     * copy; most handlers below repeat this instanceof check.
     */
    public void onClickArtists(View view) {
        if(this instanceof LineupActivity) {
            closeMenu();
        }
        else {
            startActivity(this, LineupActivity.class, true);
        }
    }

    public void onClickCamera(View view) {
        if (this instanceof CameraActivity) {
            closeMenu();
        } else {
            Intent cameraIntent = CameraActivity.createCameraIntent(this);
            startActivity(cameraIntent, false);
        }
    }

    /**
     * The view's tag, if any, holds filter ids converted by Utils.convertStringToLongArray, and a
     * FestViewInterface view supplies the screen title.
     */
    public void onClickLineup(View view) {
        String filterIds = (String) view.getTag();
        boolean isFestView = view instanceof FestViewInterface;
        String title = isFestView ? ((FestViewInterface) view).getTitle() : null;
        long[] ids = filterIds == null ? null : Utils.convertStringToLongArray(filterIds);

        // If the lineup tab screen is already showing with identical ids, the drawer just closes.
        // Arrays.equals compares element by element, so order matters, and a null tag never
        // matches, so an unfiltered entry always relaunches.
        if(this instanceof LineupTabActivity){
            long[] currentFilterIdsForLineup = ((LineupTabActivity)this).getFilterIds();
            if(ids != null && Arrays.equals(ids, currentFilterIdsForLineup)) {
                closeMenu();
                return;
            }
        }

        // A tag selects the filtered intent; without one the unfiltered intent is started through
        // the two-argument overload.
        if (filterIds != null) {
            startActivity(LineupTabActivity.createIntent(this, ids, title));
        } else {
            startActivity(LineupTabActivity.createIntent(this, title), true);
        }
    }

    public void onClickSingleLineup(View view) {
        if (this instanceof LineupActivity) {
            closeMenu();
        } else {
            startActivity(this, LineupActivity.class, false);
        }
    }

    /**
     * The tag, when present, must be the text of a long; it becomes the event_type_filter_ids
     * extra. hide_filter_spinner is set in every case.
     */
    public void onClickLineupNoFilter(View view) {
        if (this instanceof LineupTabActivity) {
            closeMenu();
        } else {
            Intent intent = new Intent(this, LineupTabActivity.class);
            intent.putExtra("hide_filter_spinner", true);

            if(view.getTag() != null){
                intent.putExtra("event_type_filter_ids", Long.valueOf(view.getTag().toString()));
            }

            startActivity(intent, true);
        }
    }

    public void onClickPartners(View view) {
        startActivity(this, ClassFinder.findClass(this, ClassFinder.Findable.PartnersActivity), true);
    }

    /**
     * When the lineup tab screen is already showing, the static goToLineupTab switches tabs in
     * place after the drawer closes; otherwise a new screen opens on that tab.
     * onClickMyScheduleTab follows the same pattern.
     */
    public void onClickLineupTab(View view) {
        if (this instanceof LineupTabActivity) {
            closeMenu();
            LineupTabActivity.goToLineupTab(AppPreferences.LineupTab.LINEUP);
        } else {
            startActivity(LineupTabActivity.createIntentForTab(this, AppPreferences.LineupTab.LINEUP));
        }
    }

    public void onClickMap(View view) {
        // The tag must be a String holding a long map id: a null or non-numeric tag makes
        // Long.valueOf throw NumberFormatException, and a non-String tag fails the cast.
        long mapId = Long.valueOf((String) view.getTag());

        Intent launchMapActivity = new Intent(this, MapActivity.class);
        launchMapActivity.putExtra("map_id", mapId);
        startActivity(launchMapActivity);
    }

    public void onClickMapList(View view) {
        Intent mapIntent = new Intent(this, MapListActivity.class);
        startActivity(mapIntent);
    }

    /**
     * Both web handlers share openWebView and differ only in the show_zoom extra.
     */
    public void onClickWeb(View view) {
        openWebView(view, true);
    }

    public void onClickWebWithoutZoom(View view) {
        openWebView(view, false);
    }

    public void onClickPoiDetail(View view) {
        if (this instanceof POIDetailActivity) {
            closeMenu();
        } else {
            // This reads the tag through toString, so any tag whose text is a long works here,
            // unlike the String cast in onClickMap.
            long poiId = Long.valueOf(view.getTag().toString());
            Intent poiIntent = new Intent(this, POIDetailActivity.class);
            poiIntent.putExtra("poi_id", poiId);
            startActivity(poiIntent);
        }
    }

    public void onClickMultipleRetail(View view) {
        if (this instanceof CustomRetailActivity) {
            closeMenu();
        } else {
            // An empty category list from MapPinCategories.LOADER sends the user to the
            // placeholder screen instead of the retail list.
            if (MapPinCategories.LOADER.loadCategories().size() < 1) {
                startActivity(new Intent(this, NothingHereYetActivity.class), true);
            } else {
                // The view must implement FestViewInterface and carry a tag. Any exception from
                // the cast, a null tag or the intent creation is caught, and no screen is
                // launched.
                try {
                    String title = ((FestViewInterface) view).getTitle();
                    startActivity(CustomRetailActivity.createStandardIntent(this, view.getTag().toString(), title), true);
                } catch (Exception e) {

                }
            }
        }
    }

    public void onClickLanding(View view) {
        // Both the discover screen and the plain landing screen count as home, so either one only
        // closes the drawer.
        if(this instanceof DiscoverMultiActivityV3 || this instanceof LandingActivity){
            closeMenu();
        }
        else{
            Intent landingIntent = new Intent(this, LaunchManager.getLandingClass(getApplicationContext()));
            // The landing class comes from LaunchManager. With FLAG_ACTIVITY_CLEAR_TOP, an
            // existing landing instance in the task is brought back with the activities above it
            // finished, instead of a new copy being stacked.
            landingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(landingIntent);
        }
    }

    public void onClickLiveOrder(View view) {
        String screenName = view.getTag().toString();
        // The tag is a screen name used to look up a live-order slug in the active app
        // preferences; when that name has no slug, the tap does nothing.
        String slug = PreferencesFactory.getActiveAppPreferences().getLiveOrderSlug(screenName);

        if (slug != null) {
            Intent liveOrderActivity = new Intent(this, LiveOrderActivity.class);
            Bundle information = new Bundle();
            information.putString("liveorder_slug", slug);
            liveOrderActivity.putExtras(information);
            startActivity(liveOrderActivity);
        }
    }

    public void onClickClass(View view) {
        // The tag is a class path passed to onClickClass(String), which throws
        // IllegalArgumentException if ClassFinder cannot resolve it.
        String classTag = (String) view.getTag();
        onClickClass(classTag);
    }

    public void onClickExternalWeb(View view) {
        String externalUrl = (String) view.getTag();

        // An empty or missing URL falls back to the placeholder screen. Otherwise the URL is
        // logged as a screen view prefixed with "Webview: " and handed to whatever app handles
        // ACTION_VIEW.
        if (externalUrl == null || "".equalsIgnoreCase(externalUrl)) {
            onClickNothingHereYet(view);
        } else {
            AnalyticsManagerVersion4.trackScreenView(this, "Webview: " + externalUrl);
            // open up a browser to that link
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
            // This goes through the startActivity override, so the external intent also carries
            // the starting-activity extra and the drawer closes.
            startActivity(intent);
        }
    }

    public void onClickNothingHereYet(View view) {
        Intent intent = new Intent(this, NothingHereYetActivity.class);
        startActivity(intent, true);
    }

    public void onClickDeepLink(View view) {
        String deepLink = view.getTag().toString();

        if (deepLink != null) {
            // The tag text is parsed as a URI and sent as an ACTION_VIEW intent with no target
            // class, so the system chooses which activity handles the link.
            Uri deepLinkUri = Uri.parse(deepLink);
            Intent deepLinkIntent = new Intent();
            deepLinkIntent.setAction(Intent.ACTION_VIEW);
            deepLinkIntent.setData(deepLinkUri);
            startActivity(deepLinkIntent);
        }
    }

    public void onClickLiveStory(View view) {
        startActivity(new Intent(this, LiveStoryActivity.class));
    }

    public void onClickFaq(View view) {
        Intent intent;
        // FAQ rows are counted from the app database at tap time. When there are none, the
        // placeholder screen receives the FAQ title and the flag to hide its menu.
        if (ModelQueries.getAllFaqs(DatabaseFactory.getAppDatabase()).size() > 0) {
            intent = new Intent(this, FaqActivity.class);
        } else {
            intent = new Intent(this, NothingHereYetActivity.class);
            intent.putExtra("nothing_title", getString(R.string.social_title_faq));
            intent.putExtra("nothing_disable_menu", true);
        }
        startActivity(intent, true);
    }

    public void onClickSettings(View view) {
        if (this instanceof SettingsActivity) {
            closeMenu();
        } else {
            startActivity(SettingsActivity.createIntent(this));
        }
    }

    public void onClickForm(View view) {
        Object formJsonFileNameObj = view.getTag();
        Intent formIntent = new Intent(this, FormActivity.class);

        // A missing or empty tag falls back to signup_form.json; otherwise the tag text names the
        // form file passed as file_name.
        if (formJsonFileNameObj == null || formJsonFileNameObj.toString().isEmpty()) {
            formIntent.putExtra("file_name", "signup_form.json");
        } else {
            formIntent.putExtra("file_name", formJsonFileNameObj.toString());
        }

        startActivity(formIntent);
    }

    public void onClickTickets(View view) {
        Bundle ticketBundle = new Bundle();
        // A buy-tickets analytics event with the marquee category is logged before the ticket URL
        // from the active app preferences opens in WebActivity.
        ticketBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_marquee));

        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_buytickets), ticketBundle);
        startActivity(WebActivity.createIntent(this, PreferencesFactory.getActiveAppPreferences().getTicketUrl(), getString(R.string.tickets_title)));
    }

    public void onClickConfigRetail(View view) {
        if (this instanceof ConfigurableRetailTabActivity) {
            closeMenu();
        } else {
            startActivity(ConfigurableRetailTabActivity.createStandardIntent(this));
        }
    }

    public void onClickFood(View view) {
        if (this instanceof ConfigurableRetailTabActivity) {
            closeMenu();
        } else {
            // Unlike onClickConfigRetail, this checks for map pin categories first and passes the
            // tag as the selected-tab extra, so the tag must be a String or null for the cast.
            if (MapPinCategories.LOADER.loadCategories().size() < 1) {
                startActivity(new Intent(this, NothingHereYetActivity.class), true);
            } else {
                startActivity(ConfigurableRetailTabActivity.createStandardIntent(this).putExtra(
                        ConfigurableRetailTabActivity.EXTRA_SELECTED_TAB, (String) view.getTag()));
            }
        }
    }

    public void onClickSelectTab(View view) {
        if (this instanceof ConfigurableRetailTabActivity) {
            closeMenu();
        } else {
            if (MapPinCategories.LOADER.loadCategories().size() < 1) {
                startActivity(new Intent(this, NothingHereYetActivity.class), true);
            } else if(view.getTag() == null) {
                startActivity(ConfigurableRetailTabActivity.createStandardIntent(this).
                        putExtra(ConfigurableRetailTabActivity.EXTRA_SELECTED_TAB, (String)view.getTag()));
            }
            else{
                // The tag is a category id whose POI sort order is treated as one-based, so
                // subtracting 1 gives the tab index; for example, sort order 3 selects tab index
                // 2. The tag text must parse as an int.
                int selectedTabIndex = ModelQueries.getPOISortOrderFromCategoryId(DatabaseFactory.getAppDatabase(), Integer.parseInt(view.getTag().toString())) - 1;
                startActivity(ConfigurableRetailTabActivity.createSelectTabIntent(this, selectedTabIndex).
                        putExtra(ConfigurableRetailTabActivity.EXTRA_SELECTED_TAB, (String)view.getTag()));
            }
        }
    }

    public void onClickWeather(View view) {
        Bundle weatherBundle = new Bundle();
        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_viewweather), weatherBundle);

        startActivity(new Intent(this, WeatherActivity.class));
    }

    public void onClickUniversalSearch(View view) {
        Bundle searchBundle = new Bundle();
        searchBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_universal_search));
        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_click), searchBundle);

        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
        // This runs after the override's zero-animation call, so this bottom slide-in is the last
        // transition requested for the search screen.
        overridePendingTransition(R.anim.in_from_bottom, R.anim.no_animation);
    }

    public void onClickLiveChat(View view) {
        if (this instanceof LiveChatActivity) {
            closeMenu();
        } else {
            startActivity(new Intent(this, LiveChatActivity.class));
        }
    }

    public void onClickTrivia(View view) {
        startActivity(TriviaActivity.createIntent(this));
    }

    public void onClickNotifications(View view) {
        startActivity(new Intent(this, NotificationActivity.class));
    }

    public void onClickScavengerHunt(View view){
        startActivity(ScavengerHuntActivity.createIntent(this));
    }

    public void onClickCysaTra(View view) {
        startActivity(this, CysaTraActivity.class, false);
    }

    public void onClickHomescreenLogo(View view) {
        String webUrl = PreferencesFactory.getActiveAppPreferences().getDiscoverLogoWebUrl();
        // Nothing happens unless the active preferences hold a non-empty logo URL; the web screen
        // then opens with an empty title.
        if (webUrl != null && !webUrl.isEmpty()) {
            startActivity(WebActivity.createIntent(this, webUrl, ""));
        }
    }

    public void onClickLaunchBrowser(View view) {
        // The tag must be a String URL; it is dispatched to any activity that handles ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) view.getTag())));
    }

    public void onClickJamNation(View view) {
        Class tourClass = ClassFinder.findClass(this, ClassFinder.Findable.TourWebViewTabActivity);
        // When ClassFinder returns null the tap does nothing. onClickPOIExplore and
        // onClickTourLineup use the same guard.
        if (tourClass != null) {
            Intent intent = new Intent(this, tourClass);
            startActivity(intent);
        }
    }

    public void onClickMyScheduleTab(View view) {
        if (this instanceof LineupTabActivity) {
            closeMenu();
            LineupTabActivity.goToLineupTab(AppPreferences.LineupTab.MY_SCHEDULE);
        } else {
            startActivity(LineupTabActivity.createIntentForTab(this, AppPreferences.LineupTab.MY_SCHEDULE));
        }
    }

    public void onClickPOIExplore(View view) {
        Class exploreClass = ClassFinder.findClass(this, ClassFinder.Findable.PoiExploreActivity);
        if (exploreClass != null) {
            Intent intent = new Intent(this, exploreClass);
            startActivity(intent, true);
        }
    }

    public void onClickAxs(View view) {
        // The partner id, client id and client secret from the active app preferences travel as
        // extras to a screen resolved by class path. If ClassFinder cannot resolve that path,
        // onClickClass throws IllegalArgumentException.
        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
        Bundle params = new Bundle();
        params.putString("partner_id", prefs.getAxsPartnerId());
        params.putString("client_id", prefs.getAxsClientId());
        params.putString("client_secret", prefs.getAxsClientSecret());
        onClickClass("com.bridania.axs.AxsLandingActivity", params);
    }

    public void onClickSocial(View view) {
        // The social and notifications handlers open the same tab screen preselected on a tab,
        // while onClickNews uses that screen's default intent.
        startActivity(NewsAndSocialTabActivity.createIntentForTab(this, AppPreferences.SocialTab.SOCIAL), true);
    }

    public void onClickNews(View view) {
        startActivity(NewsAndSocialTabActivity.createIntent(this), true);
    }

    public void onClickNotificationsTab(View view) {
        startActivity(NewsAndSocialTabActivity.createIntentForTab(this, AppPreferences.SocialTab.NOTIFICATIONS), true);
    }

    public void onClickUber(View view) {
        Utils.launchExternalApp(this, "com.ubercab");
    }

    public void onClickMySchedule(View view) {
        if (this instanceof MyScheduleActivity) {
            closeMenu();
        } else {
            startActivity(MyScheduleActivity.createIntent(this));
        }
    }

    public void onClickTourLineup(View view) {
        Class tourCoreLineupActivity = ClassFinder.findClass(this, ClassFinder.Findable.TourCoreLineupActivity);
        if (tourCoreLineupActivity != null) {
            Intent intent = new Intent(this, tourCoreLineupActivity);
            startActivity(intent);
        }
    }

    public void onClickAppetize(View view) {
        // This is resolved by class path like onClickAxs, but with no extras, so it also throws
        // when the class cannot be found.
        onClickClass("com.bridania.appetize.AppetizeActivity");
    }

    public void onClickCloseMenu(View view) {
        closeMenu();
    }

    public void onClickReservations(View view) {
        if (this instanceof LiveReservationsActivity) {
            closeMenu();
        } else {
            startActivity(new Intent(this, LiveReservationsActivity.class));
        }
    }

    public void onClickNativeWebView(View view) {
        String url = view.getTag().toString();
        // The tag text becomes the url extra. When the native web view screen is already showing,
        // the drawer just closes and no new URL is loaded.
        if(this instanceof NativeWebViewActivity) {
            closeMenu();
        }
        else{
            Intent intent = new Intent(this, NativeWebViewActivity.class);

            Bundle params = new Bundle();
            params.putString("url", url);
            intent.putExtras(params);

            startActivity(intent);
        }
    }

    public void onClickRadio(View view) {
        ActivityLaunchHelper.launchRadio(this);
    }

    /**
     * A missing or empty tag falls back to the configured playlist. The type passed is 0 for
     * Spotify and 1 for SoundCloud.
     */
    public void onClickSpotify(View view) {
        String uri = view.getTag() == null ? null : view.getTag().toString();
        if (uri == null || uri.isEmpty()) {
            uri = PreferencesFactory.getActiveAppPreferences().getSpotifyPlaylistUri();
        }
        startAudioPlayer(0, uri);
    }

    public void onClickSoundcloud(View view) {
        String url = view.getTag() == null ? null : view.getTag().toString();
        if (url == null || url.isEmpty()) {
            url = PreferencesFactory.getActiveAppPreferences().getSoundcloudPlaylistUrl();
        }
        startAudioPlayer(1, url);
    }

    /**
     * Uses the same tag-or-default rule as onClickForm, with spotify_playlists.json as the default
     * file name.
     */
    public void onClickPlaylistList(View view) {
        Object formJsonFileNameObj = view.getTag();
        Intent formIntent = new Intent(this, PlaylistListActivity.class);

        if (formJsonFileNameObj == null || formJsonFileNameObj.toString().isEmpty()) {
            formIntent.putExtra("file_name", "spotify_playlists.json");
        } else {
            formIntent.putExtra("file_name", formJsonFileNameObj.toString());
        }

        startActivity(formIntent);
    }

    public void onClickTabActivity(View view) {
        String fileName = view.getTag().toString();
        // Tab screens are identified by their file name. Only an open FestTabActivity built from
        // the same file counts as the current screen, so a different file opens a new tab screen.
        if((this instanceof FestTabActivity) && ((FestTabActivity)this).getFileName().equals(fileName)) {
            closeMenu();
        }
        else {
            Intent intent = new Intent(this, FestTabActivity.class);
            intent.putExtra("file_name", fileName);
            startActivity(intent);
        }
    }

    /**
     * Shared by onClickWeb and onClickWebWithoutZoom. The tag is the URL, and the title comes only
     * from FestViewInterface views, so other views pass a null title extra. Whether the web menu
     * button shows is read from global preferences at tap time.
     */
    private void openWebView(View view, boolean hasZoom) {
        String viewUrl = (String) view.getTag();
        String title = view instanceof FestViewInterface ? ((FestViewInterface) view).getTitle() : null;

        // An empty or missing URL goes to the placeholder screen instead of an empty web view.
        if (viewUrl == null || "".equalsIgnoreCase(viewUrl)) {
            onClickNothingHereYet(view);
        } else {
            AnalyticsManagerVersion4.trackScreenView(this, "Webview: " + viewUrl);
            Intent launchWebActivityIntent = new Intent(this, WebActivity.class);
            launchWebActivityIntent.putExtra("title_string", title);
            launchWebActivityIntent.putExtra("webview_url", viewUrl);
            launchWebActivityIntent.putExtra("show_zoom", hasZoom);
            launchWebActivityIntent.putExtra("show_menu", PreferencesFactory.getGlobalPreferences().shouldShowWebMenuButton());
            startActivity(launchWebActivityIntent);
        }
    }

    /**
     * Starts AudioPlayerActivity with the source type (0 or 1 from the handlers above) and the URI
     * or URL string as extras. The data may still be null if the preference lookup returned null.
     */
    private void startAudioPlayer(int type, String data) {
        Intent intent = new Intent(this, AudioPlayerActivity.class);

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("data", data);
        intent.putExtras(args);

        startActivity(intent);
    }

    @Override
    public void attachBaseContext(Context base) {
        // This runs before onCreate. The context is wrapped with LokaliseContextWrapper only when
        // both the project id and the API token are non-null and non-empty; otherwise the base
        // context is used unchanged.
        if(PreferencesFactory.getActiveAppPreferences().getLokaliseProjectId() != null && !PreferencesFactory.getActiveAppPreferences().getLokaliseProjectId().isEmpty()
                && PreferencesFactory.getActiveAppPreferences().getLokaliseApiToken() != null && !PreferencesFactory.getActiveAppPreferences().getLokaliseApiToken().isEmpty()) {
            super.attachBaseContext(LokaliseContextWrapper.wrap(base));
        } else {
            super.attachBaseContext(base);
        }
    }

    /**
     * All the drawer helpers below act on mDrawerLayout, so they require initialize to have run.
     */
    public boolean isDrawerOpen(Direction direction) {
        return mDrawerLayout.isDrawerOpen(direction.getGravity());
    }

    public void closeDrawer(Direction direction) {
        mDrawerLayout.closeDrawer(direction.getGravity());
    }

    public void closeMenu() {
        // Closes the open drawers on both sides. Every startActivity path in this class calls it,
        // so any launch also dismisses the menu.
        mDrawerLayout.closeDrawers();
    }

    public void openDrawer(Direction direction) {
        mDrawerLayout.openDrawer(direction.getGravity());
    }

    /**
     * Returns the new state: true when the drawer was closed and is now opening, false when it was
     * open and is now closing.
     */
    public boolean toggleDrawer(Direction direction) {
        if(isDrawerOpen(direction)) {
            closeDrawer(direction);
            return false;
        } else {
            openDrawer(direction);
            return true;
        }
    }

    public boolean isDrawerEnabled(Direction direction) {
        // Only LOCK_MODE_LOCKED_CLOSED counts as disabled; an unlocked drawer, or one locked open,
        // reports enabled.
        return mDrawerLayout.getDrawerLockMode(direction.getGravity()) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    /**
     * Locks only the right drawer, because the lock mode is set with the RIGHT gravity.
     */
    public void disableRightDrawerSwipe() {
        // Unlike setDrawerEnabled, this leaves the drawer toggle indicator unchanged.
        DrawerLayout drawerLayout = ((DrawerLayout) findViewById(R.id.drawer_layout));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
    }

    public void onClickClass(String classPath) {
        onClickClass(classPath, null);
    }

    /**
     * Resolves classPath through ClassFinder and starts the result with optional extras. A null
     * result throws IllegalArgumentException. If the resolved class is this activity's class or a
     * supertype of it, the tap only closes the drawer; for example, resolving BaseActivity itself
     * would match every screen.
     */
    public void onClickClass(String classPath, Bundle parameters) {
        Intent activityIntent = new Intent();
        Class clazz = ClassFinder.findClass(this, classPath);

        if(clazz == null) {
            throw new IllegalArgumentException("onClickClass view must have the tag defined correctly with a class path");
        }
        else if(clazz.isAssignableFrom(this.getClass())) {
            closeMenu();
            return;
        }

        if(parameters != null) {
            activityIntent.putExtras(parameters);
        }

        activityIntent.setClass(this, clazz);
        startActivity(activityIntent);
    }

    /**
     * Called when a drawer is opened
     */
    public void onDrawerOpened(Direction direction) {
        //hide keyboard
        View view = getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then there is nothing to hide.
        // Subclasses that override this hook need to call super to keep the keyboard hiding.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Override if you want to handle a drawer closing.
     */
    public void onDrawerClosed(Direction direction) { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every intent started from here, including those built by the overloads and the click
        // handlers, gets the launching activity's simple class name under STARTING_ACTIVITY_TAG. A
        // value the caller already set under that key is overwritten.
        intent.putExtra(STARTING_ACTIVITY_TAG, getClass().getSimpleName());

        closeMenu();

        super.startActivity(intent);
        // Passing 0 for both animations suppresses the activity transition. Callers that want an
        // animation must call overridePendingTransition after this returns, as
        // onClickUniversalSearch does.
        overridePendingTransition(0, 0);
    }


    /**
     * This overload ignores popupTransition; it always launches with no animation.
     */
    public void startActivity(Context context, Class<?> cls, boolean popupTransition) {
        // Builds an explicit intent for cls and delegates to startActivity(Intent), so the extra,
        // the drawer close and the no-animation setting all apply.
        Intent intent = new Intent(context, cls);

        closeMenu();

        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * The popup flag is never read; the intent goes through startActivity(Intent) like any other.
     */
    public void startActivity(Intent intent, boolean popup) {
        closeMenu();

        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Inflates the given layout into the right drawer stub.
     */
    public View setDrawerRight(int resId, DrawerLayout.LayoutParams params) {

        // A ViewStub removes itself from the hierarchy when inflated, so a second call finds no
        // stub; that null is how an already-set right drawer is detected.
        ViewStub stub = (ViewStub) findViewById(R.id.drawer_right_stub);

        if (stub == null) {
            throw new IllegalStateException("The right drawer view has already been set.");
        }

        if (params == null) {
            // Without params, the drawer defaults to 300dp wide and full height; on a screen with
            // density 2.0 that is 600 pixels.
            int drawerWidth = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics() );
            params = new DrawerLayout.LayoutParams(drawerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Gravity is forced to RIGHT even on params the caller supplies, because DrawerLayout uses
        // a child's gravity to decide which side that child belongs to.
        params.gravity = Gravity.RIGHT;

        stub.setLayoutResource(resId);
        stub.setLayoutParams(params);
        return stub.inflate();
    }

    public void setDrawerAllEnabled(boolean enabled) {
        // Passes ignoreIndicator as false for both sides, so the left-side call also shows or
        // hides the toggle's drawer indicator.
        setDrawerEnabled(enabled, false, Direction.LEFT);
        setDrawerEnabled(enabled, false, Direction.RIGHT);

    }

    /**
     * Only the left drawer is tied to the action bar indicator; for the right side only the lock
     * mode changes. ignoreIndicator lets a caller lock or unlock the left drawer without touching
     * the indicator.
     */
    public void setDrawerEnabled(boolean enabled, boolean ignoreIndicator, Direction direction) {
        if(enabled) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, direction.getGravity());

            if (direction.getGravity() == Gravity.LEFT && !ignoreIndicator) {
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            }
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, direction.getGravity());

            if (direction.getGravity() == Gravity.LEFT && !ignoreIndicator) {
                mDrawerToggle.setDrawerIndicatorEnabled(false);
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Subclass layouts are inflated into content_frame inside the drawer layout, replacing any
        // previous content, so the drawer shell from initialize stays in place. All three
        // overloads work this way and need initialize to have run first.
        FrameLayout container = (FrameLayout)mDrawerLayout.findViewById(R.id.content_frame);
        container.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, container);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        FrameLayout container = (FrameLayout)mDrawerLayout.findViewById(R.id.content_frame);
        container.removeAllViews();
        container.addView(view, params);
    }

    @Override
    public void setContentView(View view) {
        FrameLayout container = (FrameLayout)mDrawerLayout.findViewById(R.id.content_frame);
        container.removeAllViews();
        container.addView(view);
    }

    @Override
    public void setTitle(int titleId) {
        // Both setTitle overloads pass the text through Utils.formatTitleText; this one resolves
        // the string resource first.
        super.setTitle(Utils.formatTitleText(this, getString(titleId)));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(Utils.formatTitleText(this, title));
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The disposable container must exist before the CoLocator call below adds to it.
        // initialize must run before setDrawerAllEnabled, which uses mDrawerLayout and
        // mDrawerToggle.
        mCompositeDisposable = new CompositeDisposable();
        initialize();

        // Outside slide-in mode no menu fragment was added, so both drawers are locked closed and
        // the left indicator is hidden.
        if(PreferencesFactory.getGlobalPreferences().getMenuMode() != GlobalPreferences.MenuMode.SLIDEIN) {
            setDrawerAllEnabled(false);
        }

        ActionBar actionBar = getSupportActionBar();

        // The navigation bar color resource feeds both the action bar background and, once
        // darkened, the status bar.
        int navigationBarColor = getResources().getColor(R.color.nav_bar_background_color);

        if(actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(navigationBarColor));
            // The logo and home display follow the same global preference, and the sponsor logo
            // drawable is set as the icon in either case.
            actionBar.setDisplayUseLogoEnabled(PreferencesFactory.getGlobalPreferences().hasActionBarLogoEnabled());
            getSupportActionBar().setDisplayShowHomeEnabled(PreferencesFactory.getGlobalPreferences().hasActionBarLogoEnabled());
            getSupportActionBar().setIcon(R.drawable.nav_sponsor_logo);
        }

        // Status bar uses a darker shade of the navigation bar color
        float[] hsv = new float[3];
        Color.colorToHSV(navigationBarColor, hsv);
        // Lowers the HSV value by 0.25 and clamps it at 0. A value of 0.9 becomes 0.65, while 0.1
        // would become -0.15 and is clamped to 0, which gives black.
        hsv[2] -= 0.25f;
        hsv[2] = hsv[2] > 0 ? hsv[2] : 0;
        int statusBarColor = Color.HSVToColor(hsv);
        getWindow().setStatusBarColor(statusBarColor);

        //TODO try setting the title of the action bar to the translated string
        setTitle(getTitle());

        // Runs on every creation of any subclass screen.
        GCMUtils.checkAndRegisterGCMIfNeeded(this);

        // Previously failed proximity logs are posted only when the proximity framework is enabled
        // in the active preferences.
        if(PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
            ProximityClient.postFailedLogs(this);
        }

        // CoLocator is initialised on the application object whenever a non-empty app key is
        // configured. The device endpoint is posted only if preferences record no earlier post and
        // a non-empty push registration id exists. The returned disposable is kept so onDestroy
        // can dispose it.
        if(PreferencesFactory.getActiveAppPreferences().getCoLocatorAppKey() != null && !PreferencesFactory.getActiveAppPreferences().getCoLocatorAppKey().isEmpty()) {
            CoLocatorManager.init(this.getApplication(), PreferencesFactory.getActiveAppPreferences().getCoLocatorAppKey());

            if(!PreferencesFactory.getActiveAppPreferences().didPostTokenToCoLocator()){
                String gcmRegId = GCMUtils.getRegistrationId();
                if(gcmRegId != null && !gcmRegId.isEmpty()) {
                    mCompositeDisposable.add(CoLocatorManager.setDeviceEndpoint(GCMUtils.getRegistrationId(),
                            PreferencesFactory.getGlobalPreferences().getDeviceId()));
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        // Pending subscriptions are disposed before the base teardown, so they emit nothing to a
        // destroyed activity.
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // If we returned true, then we've handled the event.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // Otherwise, need to pass to fragments it is attached to as well.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The back arrow is tinted with the navigation bar text color using SRC_ATOP so it matches
        // the action bar text.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        upArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        // syncState aligns the toggle indicator with the drawer's open state after any restore has
        // happened.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared. The sponsor item is disabled, and every other
        // item's icon is wrapped in a FestStateDrawable that uses the action bar text color for
        // both color arguments.
        for(int i = 0, size = menu.size(); i < size; i++) {
            MenuItem menuItem = menu.getItem(i);

            if(menuItem.getItemId() == R.id.sponsor_menu_item) {
                menuItem.setEnabled(false);
                continue;
            }

            Drawable drawable = menuItem.getIcon();

            // Don't add duplicate state list drawables.
            if(drawable != null && !(drawable instanceof FestStateDrawable)) {
                int color = ThemeManager.getActionBarTextColor(this);

                drawable = new FestStateDrawable(
                        new Drawable[] {drawable}, color, color, PorterDuff.Mode.SRC_ATOP);

                menuItem.setIcon(drawable);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The menu mode is rechecked on every resume, repeating the lock applied in onCreate.
        if(PreferencesFactory.getGlobalPreferences().getMenuMode() != GlobalPreferences.MenuMode.SLIDEIN) {
            setDrawerAllEnabled(false);
        }

        showHealthCheckIfNeeded();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Opens the settings health check when four conditions all hold: the countdown user timer has
     * reached the countdown time minus 86000000, the global show flag is set, the settings alert
     * indicator applies, and onboarding is complete.
     */
    public void showHealthCheckIfNeeded(){
        long currentTime = NowAndNextUtils.getCurrentCountdownUserTimer();
        // For example, a countdown time of 100000000 gives a trigger time of 14000000, and any
        // current timer value at or above that passes the first check.
        long healthCheckTriggerTime = NowAndNextUtils.getCountdownTime() - 86000000L;
        if(currentTime >= healthCheckTriggerTime &&
                PreferencesFactory.getGlobalPreferences().shouldShowHealthCheck() &&
                SettingsIndicatorFragment.shouldShowSettingsAlertIndicator(this) &&
                PreferencesFactory.getGlobalPreferences().isOnboardingComplete()){

            Intent settingsHealthCheckActivity = new Intent(this, SettingsHealthCheckActivity.class);
            // The flag is cleared before the launch, so later resumes do not reopen the screen
            // until something sets the flag again.
            PreferencesFactory.getGlobalPreferences().setShouldShowHealthCheck(false);
            startActivity(settingsHealthCheckActivity);

        }
    }

}
