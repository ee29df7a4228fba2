/*
 * Builds a tabbed discover screen whose tabs are picked and ordered from app preferences every
 * time the activity resumes, and optionally controls audio playback of a streaming artist.
 * onResume collects fragment parameters into a map sorted by sort order, gives them to the pager
 * adapter, links the tab layout to the pager and restyles the tab labels. When the audio feature
 * is enabled, a broadcast manager created in onCreate reports player state through callbacks.
 * These callbacks update soundCloudName, currentTrackType and the toolbar radio icon, and send
 * each change to fragments as an UpdateDiscoverItemEvent. Fragments ask for playback by posting a
 * PlayEvent, which is received only between onStart and onStop.
 */
package com.bridania.master.discover;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.DiscoverImage;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioBroadcastManager;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.radio.Track;
import com.bridania.master.soundcloud.SoundcloudApiClient;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.AspectRatioImageView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.broadcast.TextHelper;
import app.splash.pager.listener.PageChangeListener;

public class DiscoverMultiActivityV3 extends BaseActivity implements BaseDiscoverFragment.Callback {
    public static final int DEFAULT_TAB_INDEX = 0;
    public AspectRatioImageView discoverImage;
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public HorizontalScrollView tabBackgroundScroll;
    public SimpleFragmentPagerAdapter pagerAdapter;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public CustomTypeface typefaceNormal;
    public CustomTypeface typefaceSelected;
    public AudioBroadcastManager audioBroadcastManager;
    /**
     * Starts empty, and the destroy and failure callbacks set it back to empty, so an empty string
     * means no stream is chosen; onMessageEvent compares incoming names against it.
     */
    public String soundCloudName = "";
    /**
     * -1 means no track type is known yet; it is reset to -1 when the player is destroyed.
     */
    public int currentTrackType = -1;
    public ImageView radioToolbarIcon;
    /**
     * -1 means no tab position has been saved yet, so onResume leaves the pager's default
     * selection.
     */
    public int selectedTabPosition = -1;

    /**
     * Walks the tab strip's view tree and restyles every TextView found inside each tab, giving
     * the tab at selectedTabIndex the selected typeface and all others the normal one.
     */
    public final void styleTabs(int selectedTabIndex) {
        // TabLayout's first child is the strip container that holds one view per tab, so its
        // children are indexed by tab position.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);

        int tabsCount = vg.getChildCount();

        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);

            int tabChildCount = vgTab.getChildCount();

            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    TextView view = ((TextView) tabViewChild);
                    view.setTypeface(typefaceNormal.obtain(this));

                    if (getResources().getBoolean(R.bool.remove_tab_text_font_padding)) {
                        view.setIncludeFontPadding(false);
                    }

                    // j is the tab index, so exactly one tab gets the selected typeface; the
                    // typeface set a few lines up is replaced here in both branches.
                    if (j == selectedTabIndex) {
                        view.setTypeface(typefaceSelected.obtain(vgTab.getContext()));
                    } else {
                        view.setTypeface(typefaceNormal.obtain(vgTab.getContext()));
                    }

                    view.setAllCaps(getResources().getBoolean(R.bool.discover_tab_text_all_caps));

                    int textPadding = getResources().getInteger(R.integer.discover_tab_text_padding);

                    // Only horizontal padding comes from the resource; top and bottom are forced
                    // to zero.
                    tabViewChild.setPadding(textPadding, 0, textPadding, 0);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");

        setContentView(R.layout.discover_tab_activity);

        tabBackgroundScroll = findViewById(R.id.tab_background_scroll);

        toolbar = findViewById(R.id.discover_toolbar);
        tabLayout = findViewById(R.id.discover_tab_layout);
        viewPager = findViewById(R.id.discover_view_pager);
        radioToolbarIcon = findViewById(R.id.radio_toolbar_icon);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Swallow all touches so the tab background cannot be scrolled by the user
        tabBackgroundScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Keeps up to two pages on each side of the current one alive, so switching between nearby
        // tabs does not recreate their fragments.
        viewPager.setOffscreenPageLimit(2);

        ImageView discoverLogo = findViewById(R.id.discover_logo);
        final String logoImageUrl = PreferencesFactory.getActiveAppPreferences().getHomescreenLogoImageUrl();
        // With a null or empty URL the layout's own logo stays in place.
        if (logoImageUrl != null && !logoImageUrl.isEmpty()) {
            ImageLoader.loadImageWithPlaceholder(this, logoImageUrl, discoverLogo, R.drawable.festival_logo);
        }

        if(PreferencesFactory.getActiveAppPreferences().soundcloudDiscoverEnabled()) {
            radioToolbarIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current track type and stream name to the player screen under the
                    // extras "type" and "data".
                    if(soundCloudName != null) {
                        Intent intent = new Intent(DiscoverMultiActivityV3.this, AudioPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", currentTrackType);
                        bundle.putString("data", soundCloudName);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
        }else{
            radioToolbarIcon.setVisibility(View.GONE);
        }

        // The manager is only created here, so it stays null when the feature is disabled; onPause
        // and onResume check for that.
        if(PreferencesFactory.getActiveAppPreferences().soundcloudDiscoverEnabled()) {
            audioBroadcastManager = new AudioBroadcastManager(this, new AudioBroadcastManager.AudioBroadcastManagerListener() {
                @Override
                public void onPermissionError(String permission) {

                }

                @Override
                public void onInitialized() {
                    // Once the player reports it is ready, playback starts at once and the
                    // notification is shown.
                    audioBroadcastManager.play();
                    audioBroadcastManager.showNotification();
                }

                @Override
                public void onUpdateView(int playerState, String streamName, int type, String artist, String song, String artworkUrl, long position, int duration, boolean isPlaying) {
                    soundCloudName = streamName;
                    currentTrackType = type;

                    // The toolbar radio icon is visible only while something is playing.
                    onPlaySelected(isPlaying);

                    EventBus.getDefault().post(new UpdateDiscoverItemEvent(streamName, isPlaying));
                }

                @Override
                public void onUpdateCurrentPosition(int position) {

                }

                @Override
                public void onInitializationCheck(boolean isSuccess, int type, String streamName, ArrayList<Track> playList) {
                    // On success the activity takes over the state of the already running player
                    // and asks it to refresh the view.
                    if (isSuccess) {
                        audioBroadcastManager.showNotification();

                        soundCloudName = streamName;
                        currentTrackType = type;
                        audioBroadcastManager.requestUpdatePlayerView();
                    } else {
                        // hide radio icon
                        onPlaySelected(false);

                        EventBus.getDefault().post(new UpdateDiscoverItemEvent("", false));
                    }
                }

                @Override
                public void onResetComplete() {

                }

                @Override
                public void onLoginError() {

                }

                @Override
                public void onDestroyed() {
                    // Restores the same values the fields start with, so a later PlayEvent for any
                    // name is treated as new.
                    soundCloudName = "";
                    currentTrackType = -1;
                    // hide radio icon
                    onPlaySelected(false);

                    EventBus.getDefault().post(new UpdateDiscoverItemEvent("", false));
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseDiscoverFragment.PlayEvent event) {
        // A name different from the stored one resets the player and fetches that user's tracks;
        // the same name only resumes playback.
        if(!soundCloudName.equals(event.soundCloudName)) {
            // The name is stored before the fetch returns, so a second PlayEvent for the same name
            // that arrives during the fetch takes the play branch instead of starting another
            // fetch.
            soundCloudName = event.soundCloudName;
            audioBroadcastManager.resetPlayer();

            SoundcloudApiClient.getUserTracks(getApplicationContext(), soundCloudName, new SoundcloudApiClient.OnSoundcloudListener() {
                @Override
                public void onError() {
                    // Clear the stored name so the next PlayEvent for it fetches the tracks again.
                    soundCloudName = "";
                }

                @Override
                public void onFinished(ArrayList<Track> playList) {
                    if (playList.size() != 0) {
                        // An empty playlist leaves the player in its reset state with nothing
                        // started; the type argument is always 1 on this path.
                        audioBroadcastManager.initializePlayer(false, 1, soundCloudName, playList);
                    }
                }
            });
        }else{
            soundCloudName = event.soundCloudName;
            audioBroadcastManager.play();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Utils.handleNotification(intent, this);
        Utils.handleSpecialLaunch(intent, this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saved so that onResume, which rebuilds the adapter and tabs, can reselect the same tab.
        selectedTabPosition = tabLayout.getSelectedTabPosition();

        if(audioBroadcastManager != null) {
            // Paired with registerReceiver in onResume, so the receiver is registered only while
            // the activity is in the foreground.
            audioBroadcastManager.unRegisterReceiver();
        }
    }

    public void onPlaySelected(boolean isSuccess) {

        if (isSuccess){
            radioToolbarIcon.setVisibility(View.VISIBLE);
        }else{
            radioToolbarIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final ArrayList<SimpleFragmentPagerAdapter.FragmentParams> params = new ArrayList<>();

        AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();

        // A TreeMap keyed by each category's configured sort-order integer. If two enabled
        // categories share a key, the one checked later overwrites the earlier one. For example,
        // if both most scheduled and lineup are set to 3, only the lineup tab appears.
        Map<Integer, SimpleFragmentPagerAdapter.FragmentParams> fragmentsMap = new TreeMap<>();

        Bundle displayNamesBundle = null;

        String displayName = null;

        if (appPreferences.isDiscoverMostScheduledEnabled()) {
            displayName = getString(R.string.discover_most_scheduled);

            displayNamesBundle = TextHelper.createStringBundle("category_code", "MOST_SCHEDULED_EVENTS");

            // Every enabled category adds a BaseDiscoverFragment whose bundle carries its
            // category_code; the display name is passed both times as the tab's name arguments.
            fragmentsMap.put(getResources().getInteger(R.integer.discover_sort_order_most_scheduled), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class,
                    displayName, displayName, displayNamesBundle));
        }

        if (appPreferences.isDiscoverFeaturedEventsEnabled()) {
            displayName = getString(R.string.discover_featured);

            displayNamesBundle = TextHelper.createStringBundle("category_code", "FEATURED_EVENTS");

            fragmentsMap.put(getResources().getInteger(R.integer.discover_sort_order_featured_events), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class,
                    displayName, displayName, displayNamesBundle));
        }

        if (appPreferences.isDiscoverFeaturedArtistsEnabled()) {
            displayName = getString(R.string.discover_featured_artists);

            displayNamesBundle = TextHelper.createStringBundle("category_code", "FEATURED_ARTISTS");

            fragmentsMap.put(getResources().getInteger(R.integer.discover_sort_order_featured_artists), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class,
                    displayName, displayName, displayNamesBundle));
        }

        if (appPreferences.isDiscoverPOICategoriesEnabled()) {
            displayName = getString(R.string.discover_poi_categories);

            displayNamesBundle = TextHelper.createStringBundle("category_code", "POI_CATEGORIES");

            fragmentsMap.put(getResources().getInteger(R.integer.discover_sort_order_poi_categories), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class,
                    displayName, displayName, displayNamesBundle));
        }

        if (appPreferences.isDiscoverMostLikedEnabled()) {
            displayName = getString(R.string.discover_most_liked);

            displayNamesBundle = TextHelper.createStringBundle("category_code", "MOST_LIKED_ARTISTS");

            fragmentsMap.put(getResources().getInteger(R.integer.discover_sort_order_most_liked), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class,
                    displayName, displayName, displayNamesBundle));
        }

        if (appPreferences.isDiscoverHighestRatedVendorsEnabled()) {
            displayName = getString(R.string.discover_highest_rated_vendors);

            displayNamesBundle = TextHelper.createStringBundle("category_code", "HIGHEST_RATED_VENDORS");

            fragmentsMap.put(getResources().getInteger(R.integer.discover_sort_order_highest_rated_vendors), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class,
                    displayName, displayName, displayNamesBundle));
        }

        if (appPreferences.isDiscoverLineupEnabled()) {
            displayName = getString(R.string.discover_lineup);

            displayNamesBundle = TextHelper.createStringBundle("category_code", "LINEUP");

            fragmentsMap.put(getResources().getInteger(R.integer.discover_sort_order_lineup), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class,
                    displayName, displayName, displayNamesBundle));
        }

        if (appPreferences.isDiscoverFeaturedPOIsEnabled()) {
            displayName = getString(R.string.discover_featured_vendors);

            displayNamesBundle = TextHelper.createStringBundle("category_code", "FEATURED_POIS");

            fragmentsMap.put(getResources().getInteger(R.integer.discover_sort_order_featured_pois), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class,
                    displayName, displayName, displayNamesBundle));
        }

        if (appPreferences.isDiscoverFeaturedNewsEnabled()) {
            displayName = getString(R.string.discover_featured_news);

            displayNamesBundle = TextHelper.createStringBundle("category_code", "FEATURED_NEWS");

            fragmentsMap.put(getResources().getInteger(R.integer.discover_sort_order_featured_news), new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class,
                    displayName, displayName, displayNamesBundle));
        }

        // Keys are read back in ascending order, so tabs follow their configured sort order and
        // gaps between sort-order integers are allowed.
        for (int index : fragmentsMap.keySet()) {
            if (fragmentsMap.get(index) == null) {
                continue;
            }

            params.add(fragmentsMap.get(index));
        }

        // A single tab is fixed and stretched to fill the width; zero or several tabs use
        // scrollable mode.
        if (params.size() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // The adapter is built again on every resume, so changes to the preferences show up when
        // the user returns to the screen.
        pagerAdapter = new SimpleFragmentPagerAdapter(this, params);
        this.setPagerAdapter(pagerAdapter);

        LinearLayout headerImageLayout = (LinearLayout) findViewById(R.id.discover_image_header);
        discoverImage = (AspectRatioImageView) findViewById(R.id.discover_image);

        DiscoverImage discoverImageModel = new DiscoverImage();
        discoverImageModel.initValues();

        int density = getResources().getDisplayMetrics().densityDpi;
        // The header image URL is chosen by the screen's densityDpi, and the layout's parallax
        // placeholder is kept when no URL comes back.
        String imageUrl = discoverImageModel.getImageUrl(density);

        if (imageUrl != null && !imageUrl.isEmpty()) {
            String discoverImageUrl = discoverImageModel.getUrl();

            ImageLoader.loadImageWithPlaceholder(this, imageUrl, discoverImage, R.drawable.parallax_bg);

            // The header becomes clickable only when both an image and a link URL exist; the link
            // is kept in the view's tag for onClickWeb.
            if (discoverImageUrl != null && !discoverImageUrl.isEmpty()) {
                headerImageLayout.setTag(null);
                headerImageLayout.setTag(discoverImageUrl);
                headerImageLayout.setOnClickListener(this::onClickWeb);
            }
        }

        pageChangeListener = new PageChangeListener(this);
        viewPager.addOnPageChangeListener(pageChangeListener);

        TypedArray ta = obtainStyledAttributes(R.style.discover_header, R.styleable.DiscoverTabStrip);

        final int indexCount = ta.getIndexCount();

        // Typeface value 1 is used for both styles when the style does not set the attribute.
        int normalTypefaceValue = 1;
        int selectedTypefaceValue = 1;

        for (int index = 0; index < indexCount; ++index) {
            int attr = ta.getIndex(index);

            if (attr == R.styleable.DiscoverTabStrip_typeface) {
                normalTypefaceValue = ta.getInt(attr, 1);
                // The selected typeface is read only when the normal typeface attribute is
                // present. For example, a style that sets only typeface_selected leaves both
                // values at 1.
                selectedTypefaceValue = ta.getInt(R.styleable.DiscoverTabStrip_typeface_selected, 1);
            }
        }

        typefaceNormal = CustomTypeface.getTypeface(normalTypefaceValue);
        typefaceSelected = CustomTypeface.getTypeface(selectedTypefaceValue);

        // The TypedArray must be recycled after its last read; it is not used after this line.
        ta.recycle();

        // Must run after setPagerAdapter, because setupWithViewPager creates the tab views this
        // method walks; tab 0 is always the one given the selected typeface here.
        styleTabs(DEFAULT_TAB_INDEX);

        // Restores the tab saved in onPause. getTabAt returns null if the rebuilt tab list is now
        // shorter than the saved position.
        if(selectedTabPosition != -1) {
            tabLayout.selectTab(tabLayout.getTabAt(selectedTabPosition));
        }

        if(audioBroadcastManager != null) {
            audioBroadcastManager.registerReceiver();
            // The receiver is registered again on each resume to match the unregister in onPause.
            audioBroadcastManager.checkIfInitialized();
        }

        AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_discover));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from start to stop, so PlayEvents posted while the activity is stopped are
        // not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before super.onStop so that no event is delivered while the activity stops.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onScroll(int scrollX) {
    }

    public void setPagerAdapter(PagerAdapter pagerAdapter) {
        this.viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles and keeps tab
        // selection and page position in step.
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, DiscoverMultiActivityV3.class);
    }

    /**
     * Carries the current stream name and play state to the discover fragments; an empty name with
     * false means nothing is playing.
     */
    public static class UpdateDiscoverItemEvent {
        public String soundCloudName;
        public boolean isPlaying;

        public UpdateDiscoverItemEvent(String streamName, boolean isPlaying) {
            this.soundCloudName = streamName;
            this.isPlaying = isPlaying;

        }
    }
}
