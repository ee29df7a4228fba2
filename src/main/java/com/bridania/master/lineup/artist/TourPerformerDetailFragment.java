/*
 * Shows one performer's detail screen. It reads an artist id and an event-type filter from the
 * fragment arguments, looks up the artist model, and closes the activity when none is found. With
 * a big header image, an AppBarLayout offset listener switches the toolbar, status bar and icon
 * tints between the expanded and collapsed states. Without one, the toolbar stays a solid color.
 * Upcoming events load on an IO thread and are delivered to the main thread, bound to a
 * CompositeDisposable that is released in onDestroy. The bio, social link rows and share menu are
 * built from the artist, and isHeaderCollapsed is shared between the offset listener and
 * onResume/onPause.
 */
package com.bridania.master.lineup.artist;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.share.Share;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;
import com.bridania.master.web.WebActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.broadcast.TextHelper;
import app.lineup.artist.TourEventLoadCallable;
import app.lineup.artist.TourEventsConsumer;
import app.lineup.artist.ExpandTextLayoutListener;
import app.lineup.artist.TourPerformerBioClickListener;
import app.lineup.artist.TourPerformerShareClickListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class TourPerformerDetailFragment extends BaseFragment {

    /**
     * Bundle key for the artist id; newInstance writes it and onViewCreated reads it back.
     */
    public static final String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";

    /**
     * Stays null until the lookup in onViewCreated succeeds; onResume and hasBigImage check for
     * null before using it.
     */
    public Artist artist;
    /**
     * Assigned in onCreateOptionsMenu. The offset listener calls setActionView on it without a
     * null check.
     */
    public MenuItem menuShare;
    /**
     * Set true by the offset listener when the header is within 10 px of full collapse. Set false
     * when it expands past the toolbar height. onResume and onPause read it to pick the icon tint.
     */
    public boolean isHeaderCollapsed = false;
    /**
     * Assigned only on the big-image path. Every line that touches this or backIcon is inside a
     * hasBigImage check or inside the listener that only that path registers.
     */
    public Drawable shareIcon;
    public Drawable backIcon;

    /**
     * Created anew on each onViewCreated and disposed in onDestroy, which cancels the event load
     * if it is still running.
     */
    public CompositeDisposable disposables;
    public EventTypeFilteringManager eventFilteringManager;

    /**
     * Sentinel for "no artist id"; onViewCreated skips the lookup when the argument equals -1.
     */
    public final long NO_ID = -1;

    public TourPerformerDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the id, filter ids and filter type under the same keys that onViewCreated reads.
     */
    public static TourPerformerDetailFragment newInstance(long artistId, long[] filterArray, String filterType) {
        final TourPerformerDetailFragment tourPerformerDetailFragment = new TourPerformerDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        bundle.putLongArray("event_type_filter_ids", filterArray);
        bundle.putString("event_filter_type", filterType);

        tourPerformerDetailFragment.setArguments(bundle);
        return tourPerformerDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container; all view wiring happens in onViewCreated.
        return inflater.inflate(R.layout.tour_performer_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        disposables = new CompositeDisposable();

        setTitle("");
        setHasOptionsMenu(true);
        // Bundle.getLong returns 0 when the key is absent, so a missing id is still looked up
        // rather than treated as NO_ID.
        long artistId = getArguments().getLong(EXTRA_OPEN_ARTIST_REQUEST);
        long[] filterArray = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");
        eventFilteringManager = new EventTypeFilteringManager(filterArray, filterType);
        // On a failed lookup, artistId is reset to NO_ID and, with no artist loaded, the screen is
        // closed.
        if (artistId != NO_ID) {
            try {
                // Any exception from the model lookup is caught below, leaving artist null so the
                // screen closes.
                this.artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, artistId);
            } catch (Exception e) {
                e.printStackTrace();
                artistId = NO_ID;
            }
        }
        if (artist == null) {
            getActivity().finish();
            return;
        }

        // A standalone share image view. Its drawable becomes shareIcon, and the offset listener
        // installs this same view as the share item's action view on collapse and on re-expand.
        final ImageView shareButtonView = (ImageView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_share, null);
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.profile_collapsing_toolbar);
        final FrameLayout headerImageContainer = view.findViewById(R.id.header_image_container);
        final ImageView headerImage = view.findViewById(R.id.performer_header_image);
        final TextView profileName = (FestTextView) view.findViewById(R.id.performer_name);
        final LinearLayout upcomingDatesSection = view.findViewById(R.id.upcoming_dates_layout);
        final LinearLayout aboutDetailLayout = view.findViewById(R.id.tour_detail_description);
        final LinearLayout socialLayout = view.findViewById(R.id.tour_social_layout);

        final Toolbar navBar = view.findViewById(R.id.profile_toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(navBar);
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
        }

        // Image header: the status bar goes transparent and the back and share icons are tinted
        // white to sit over the image.
        if (hasBigImage()) {
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            backIcon = getResources().getDrawable(R.drawable.ic_action_arrow_back);
            backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            navBar.setNavigationIcon(backIcon);
            shareIcon = shareButtonView.getDrawable();
            shareIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            // A single space keeps the collapsing title blank until the offset listener sets the
            // artist name at full collapse.
            collapsingToolbar.setTitle(" ");
            collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
            collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.nav_bar_text_color));
            collapsingToolbar.setExpandedTitleGravity(Gravity.TOP);
            collapsingToolbar.setScrimsShown(true, true);
            collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
            collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
            collapsingToolbar.setScrimAnimationDuration(250);
            // With a transparent content scrim and a trigger height of 0, the header image stays
            // visible while scrolling; the listener below does the color changes by hand.
            collapsingToolbar.setScrimVisibleHeightTrigger(0);

            ImageLoader.loadImageWithPlaceholder(getActivity(), artist.getBigImageUrl(),
                    headerImage, R.drawable.profile_default_header_bg);
        } else {
            // No image: the header container is removed and the toolbar, content scrim and status
            // bar scrim all get the solid nav bar color.
            headerImageContainer.setVisibility(View.GONE);
            navBar.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));
            collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.nav_bar_background_color));
            collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.nav_bar_background_color));
        }

        // Use object animator on toolbar backgroundColor to enable color tweening (fade toolbar backgroundColor)
        ArgbEvaluator evaluator = new ArgbEvaluator();
        final ObjectAnimator colorAnimation;

        if (hasBigImage()) {
            // Tweens the toolbar's backgroundColor from the nav bar color to transparent over 250
            // ms; it is started only when the header re-expands.
            colorAnimation = ObjectAnimator.ofObject(navBar, "backgroundColor",
                    evaluator,
                    getResources().getColor(R.color.nav_bar_background_color),
                    Color.TRANSPARENT);


            colorAnimation.setDuration(250);

            // Add on-update listener to colorAnimator and adjust alpha of status bar color based on toolbar fade
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // The alpha falls as the toolbar fades. At fraction 0 it is 255, at 0.5 it is
                    // (int)127.5 = 127, and at 1 it is 0, so the status bar fades in step with the
                    // toolbar.
                    int intAlpha = (int) (255 * (1f - animator.getAnimatedFraction()));
                    int newColor = ColorUtils.setAlphaComponent(getResources().getColor(R.color.nav_bar_background_color), intAlpha);
                    getActivity().getWindow().setStatusBarColor(newColor);
                }
            });

            final AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                // -1 means the range is not measured yet; it is read once on the first callback
                // and cached.
                private int scrollRange = -1;
                private boolean titleShown = false;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    final int toolbarHeight = navBar.getHeight();
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                        // Runs only on the first callback and resets the back icon to white.
                        backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }
                    // verticalOffset runs from 0 (fully expanded) to -scrollRange (fully
                    // collapsed). With scrollRange 400 and offset -395, 400 - 395 = 5 < 10, so the
                    // icons switch to the text color. This keeps repeating on each callback until
                    // titleShown becomes true.
                    if (!titleShown && scrollRange + verticalOffset < 10) {
                        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.nav_bar_background_color));
                        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
                        shareIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                        backIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                        navBar.setNavigationIcon(backIcon);
                        menuShare.setActionView(shareButtonView);
                        menuShare.getActionView().setOnClickListener(new TourPerformerShareClickListener(TourPerformerDetailFragment.this));
                        isHeaderCollapsed = true;
                    }
                    // Exactly 0 means fully collapsed. The title appears and titleShown is set,
                    // which stops both collapse blocks from running again until the header
                    // re-expands.
                    if (!titleShown && scrollRange + verticalOffset == 0) {
                        collapsingToolbar.setTitle(artist.getName());
                        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.nav_bar_text_color));
                        navBar.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));
                        titleShown = true;
                        isHeaderCollapsed = true;

                    } else if (titleShown && scrollRange + verticalOffset > toolbarHeight) {
                        collapsingToolbar.setExpandedTitleColor(Color.TRANSPARENT);
                        collapsingToolbar.setCollapsedTitleTextColor(Color.TRANSPARENT);
                        colorAnimation.start();
                        navBar.setNavigationIcon(backIcon);

                        // Drives the icon tint from fully transparent white (0) to opaque white
                        // (1) over 250 ms.
                        ValueAnimator animator = ObjectAnimator.ofFloat(0.0f, 1.0f);
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float val = (float) valueAnimator.getAnimatedValue();
                                int adjustedColor = adjustAlpha(Color.WHITE, val);
                                shareIcon.setColorFilter(adjustedColor, PorterDuff.Mode.SRC_ATOP);
                                backIcon.setColorFilter(adjustedColor, PorterDuff.Mode.SRC_ATOP);
                                // On the first frame, where the value is 0, the filters are
                                // cleared outright; later frames set them again with the rising
                                // alpha.
                                if (val == 0.0) {
                                    shareIcon.setColorFilter(null);
                                    backIcon.setColorFilter(null);
                                }
                            }
                        });
                        animator.setDuration(250);
                        animator.start();
                        // Puts the tinted share view back and reattaches the share click handler,
                        // as the collapse branch does.
                        menuShare.setActionView(shareButtonView);
                        menuShare.getActionView().setOnClickListener(new TourPerformerShareClickListener(TourPerformerDetailFragment.this));
                        titleShown = false;
                        isHeaderCollapsed = false;
                    }
                }
            });
        }

        profileName.setText(artist.getName());

        // Retrieve events from db for current artist
        final RecyclerView upcomingEventsView = (RecyclerView) upcomingDatesSection.findViewById(R.id.upcoming_events_recycler_view);
        final TextView noUpcomingEventsView = (TextView) upcomingDatesSection.findViewById(R.id.no_upcoming_events);
        final FestButton viewAllDatesButton = (FestButton) upcomingDatesSection.findViewById(R.id.performer_detail_view_all);
        Database appDatabase = DatabaseFactory.getAppDatabase();
        final long finalArtistId = artistId;

        // TourEventLoadCallable runs on the IO scheduler and TourEventsConsumer receives its
        // result on the main thread. Adding the disposable lets onDestroy cut delivery if the view
        // goes away first.
        Disposable disposable = Observable.fromCallable(new TourEventLoadCallable(this, appDatabase, artistId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TourEventsConsumer(this, appDatabase, finalArtistId, noUpcomingEventsView, viewAllDatesButton, upcomingEventsView));

        disposables.add(disposable);

        // Setup About Section /////////////////////////////////////////////////////////////////////////////////////////
        final String bio = artist.getBio();
        TextView aboutDetailText = (TextView) aboutDetailLayout.findViewById(R.id.tour_detail_description_body);
        final FestButton readMoreButton = (FestButton) aboutDetailLayout.findViewById(R.id.performer_detail_read_more);

        if (bio != null && !bio.isEmpty()) {
            // Strip all tags except links
            String bioText = bio.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "");
            // Html.fromHtml renders the remaining anchors, and LinkMovementMethod makes them
            // tappable inside the TextView.
            aboutDetailText.setText(Html.fromHtml(bioText));
            aboutDetailText.setMovementMethod(LinkMovementMethod.getInstance());

            ViewTreeObserver aboutDetailObserver = aboutDetailText.getViewTreeObserver();
            // The layout listener receives the raw bio, not the tag-stripped text.
            aboutDetailObserver.addOnGlobalLayoutListener(new ExpandTextLayoutListener(this, aboutDetailText, bio, readMoreButton));
        } else {
            // A null or empty bio hides the whole About section. The read-more listener below is
            // still attached to its button.
            aboutDetailLayout.setVisibility(View.GONE);
        }

        // Setup Read More Click
        readMoreButton.setOnClickListener(new TourPerformerBioClickListener(this));

        // Setup Social Links //////////////////////////////////////////////////////////////////////////////////////////
        boolean facebookBool = artist.hasFacebook();
        boolean instagramBool = artist.hasInstagram();
        boolean soundcloudBool = artist.hasSoundcloud();
        boolean twitterBool = artist.hasTwitter();
        boolean spotifyBool = artist.hasSpotify();
        boolean websiteBool = artist.hasWebsite();
        boolean videoBool = artist.hasVideo();

        // The section is shown if any of the seven link flags is true.
        boolean socialLinkBool = facebookBool || instagramBool || soundcloudBool || twitterBool || spotifyBool || websiteBool || videoBool;
        // Only show Social Layout if links exist
        if (socialLinkBool) {
            final LinearLayout socialLinkLayout = (LinearLayout) socialLayout.findViewById(R.id.social_links_layout);

            // Rows are added in this order: website, SoundCloud, Spotify, Facebook, Instagram,
            // Twitter, video. The last argument of addSocialLink is the click type: 0 opens
            // WebActivity, 1 and 2 open the audio player, and 3 opens a view intent.
            ArrayList<LinearLayout> socialLinkViews = new ArrayList<LinearLayout>();
            //Website Link
            if (websiteBool) {
                int resId = R.drawable.website_ic;
                String title = getString(R.string.artist_detail_about_website);
                socialLinkViews.add(addSocialLink(resId, title, artist.getWebsite(), 0));
            }
            //Soundcloud Link
            if (soundcloudBool) {
                int resId = R.drawable.soundcloud_ic;
                String title = getString(R.string.soundcloud);
                socialLinkViews.add(addSocialLink(resId, title, artist.getSoundcloud(), 2));
            }
            //Spotify Link
            if (spotifyBool) {
                int resId = R.drawable.spotify_ic;
                String title = getString(R.string.spotify);
                socialLinkViews.add(addSocialLink(resId, title, artist.getSpotify(), 1));
            }
            //Facebook Link
            if (facebookBool) {
                int resId = R.drawable.facebook_ic;
                String title = getString(R.string.facebook);
                socialLinkViews.add(addSocialLink(resId, title, artist.getFacebook(), 0));
            }
            //Instagram Link
            if (instagramBool) {
                int resId = R.drawable.instagram_ic;
                String title = getString(R.string.instagram);
                socialLinkViews.add(addSocialLink(resId, title, artist.getInstagram(), 0));
            }
            //Twitter Link
            if (twitterBool) {
                int resId = R.drawable.twitter_ic;
                String title = getString(R.string.twitter);
                // The stored Twitter value is appended to the profile base URL to form the link.
                String link = TextHelper.newBuilder("https://www.twitter.com/").append(artist.getTwitter()).toString();
                socialLinkViews.add(addSocialLink(resId, title, link, 0));
            }
            //Video Link
            if (videoBool) {
                int resId = R.drawable.youtube_ic;
                String title = getString(R.string.watch_youtube);
                // The stored video value is appended after the watch query parameter.
                String link = TextHelper.newBuilder("http://www.youtube.com/watch?v=").append(artist.getVideo()).toString();
                socialLinkViews.add(addSocialLink(resId, title, link, 3));
            }

            // A separator follows every row except the last, so n rows get n - 1 separators.
            for (int i = 0; i < socialLinkViews.size(); i++) {
                socialLinkLayout.addView(socialLinkViews.get(i));
                float density = getResources().getDisplayMetrics().density;
                // A one-dp line in pixels, truncated by the int cast. For example, density 2.75
                // gives a 2 px separator.
                float scale = density * 1.0f;
                if (i < socialLinkViews.size() - 1) {
                    View separator = new View(getContext());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) scale);
                    separator.setLayoutParams(params);
                    separator.setBackgroundColor(Color.parseColor("#eeeeee"));
                    socialLinkLayout.addView(separator);
                }
            }
        } else {
            socialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one row with the given icon and title. Its click handler logs an analytics event
     * and then opens the link according to type.
     */
    public final LinearLayout addSocialLink(int resId, final String title, final String link, int type) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout new_link_layout = (LinearLayout) inflater.inflate(R.layout.social_link_item, null, false);
        ImageView new_link_icon = (FestImageView) new_link_layout.findViewById(R.id.social_icon);
        TextView new_link_text = (TextView) new_link_layout.findViewById(R.id.social_text);

        new_link_icon.setImageResource(resId);
        new_link_text.setText(title);

        // A final copy, because the anonymous listener reads it and declares its own local named
        // type.
        final int i = type;
        new_link_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                // The analytics event records the category, artist name and platform title before
                // any navigation starts.
                params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_artist));
                params.putString(getString(R.string.analytics_param_key_name), artist.getName());
                params.putString(getString(R.string.analytics_param_key_platform), title);

                String eventName = getString(R.string.analytics_event_socials);
                AnalyticsManagerVersion4.trackEvent(view.getContext(), eventName, params);

                // Type 0 hands the URL to WebActivity under the webview_url extra.
                if (i == 0) {
                    Intent myIntent = new Intent(getContext(), WebActivity.class);
                    myIntent.putExtra("webview_url", link);
                    startActivity(myIntent);
                } else if (i == 3) {
                    Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(myIntent);
                } else {
                    // Every other type opens AudioPlayerActivity with the code remapped: row type
                    // 1 (Spotify) sends 0, and any other type, such as 2 (SoundCloud), sends 1.
                    int type = 1;
                    if (i == 1) {
                        type = 0;
                    }
                    Intent myIntent = new Intent(getActivity(), AudioPlayerActivity.class);
                    Bundle intentExtras = new Bundle();
                    intentExtras.putInt("type", type);
                    intentExtras.putString("data", link);
                    myIntent.putExtras(intentExtras);
                    startActivity(myIntent);
                }
            }
        });

        return new_link_layout;
    }

    /**
     * Scales only the alpha channel and keeps the RGB. For example, white (alpha 255) with factor
     * 0.5 gives Math.round(127.5) = 128.
     */
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated may have finished the activity without loading an artist; this return
        // skips the tracking and tinting below.
        if (artist == null) {
            return;
        }
        // Reports the screen view by hand with the artist name, which matches
        // isAutomaticTrackingEnabled returning false.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_artist_detail), artist.getName());
        if (hasBigImage()) {
            // Re-applies the tint that matches the header state last set by the offset listener:
            // text color when collapsed, white over the image otherwise.
            if (isHeaderCollapsed) {
                shareIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                backIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                shareIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                backIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the image header is expanded, pausing switches both icons to the text color;
        // onResume sets them back to white.
        if (hasBigImage() && !isHeaderCollapsed) {
            shareIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            backIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Logs a share analytics event with the category and artist name, then passes the artist to
     * Share.
     */
    public final void onClickShare() {
        Bundle params = new Bundle();
        params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_artist));
        params.putString(getString(R.string.analytics_param_key_name), artist.getName());

        String eventName = getString(R.string.analytics_event_share);
        AnalyticsManagerVersion4.trackEvent(getContext(), eventName, params);

        Share share = new Share();
        share.shareModel(getContext(), artist);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The menu-item route to the same share action that the custom action views trigger
        // through TourPerformerShareClickListener.
        if (menuItem.getItemId() == R.id.menu_share) {
            onClickShare();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.share_menu, menu);

        // Stored so the offset listener can swap in its own tinted action view later.
        menuShare = menu.findItem(R.id.menu_share);

        // This local shadows the shareIcon field and is a separately inflated view from the one in
        // onViewCreated. It becomes the action view only on the big-image path, tinted white.
        ImageView shareIcon = (ImageView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_share, null);
        if (hasBigImage()) {
            shareIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            menuShare.setActionView(shareIcon);
            menuShare.getActionView().setOnClickListener(new TourPerformerShareClickListener(this));
        }
    }

    /**
     * True only when a non-empty big image URL exists. False when artist is null.
     */
    public final boolean hasBigImage() {
        return artist != null && artist.getBigImageUrl() != null && !artist.getBigImageUrl().isEmpty();
    }

    @Override
    public void onDestroy() {
        // Disposes the event-load subscription before the fragment is torn down.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        // Returns false; onResume reports the screen view itself.
        return false;
    }
}
