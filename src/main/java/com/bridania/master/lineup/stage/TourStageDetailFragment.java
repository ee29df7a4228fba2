/*
 * Shows the detail screen for one stage. It reads the stage id and event-type filter from its
 * arguments, fetches the Stage model and builds a collapsing header. When the stage has a big
 * image, an app-bar offset listener switches the toolbar, status bar and icon tints between a
 * transparent expanded look and a solid nav-bar look, and records the state in isCollapsed so that
 * onPause and onResume can re-tint the icons. Upcoming events load on an IO thread and are
 * delivered on the main thread through a CompositeDisposable that onDestroy disposes. Sharing logs
 * an analytics event and then hands the stage to Share.
 */
package com.bridania.master.lineup.stage;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.share.Share;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import app.tour.stage.StageFutureEventsLoader;
import app.tour.stage.StagePastEventsConsumer;
import app.tour.stage.StageDescriptionTruncator;
import app.tour.stage.StageDescriptionClickListener;
import app.tour.stage.StageShareClickListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TourStageDetailFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the stage id and onViewCreated reads it back.
     */
    public static final String EXTRA_OPEN_STAGE_REQUEST = "OPEN_STAGE_BY_ID";
    /**
     * Sentinel meaning no stage: onViewCreated skips the model lookup for it, and sets stageId to
     * it when the lookup throws.
     */
    public final long NO_ID = -1L;

    /**
     * Resolved in onViewCreated; it stays null for NO_ID or a failed lookup, which is why
     * hasBigImage, onClickShare and onResume check it.
     */
    public Stage stage;

    /**
     * Found in onCreateOptionsMenu; the offset listener replaces its action view, so the menu must
     * exist before the app bar reports a near-collapse.
     */
    public MenuItem shareMenuItem;
    /**
     * Set only when hasBigImage is true, then re-tinted by the offset listener, onPause and
     * onResume; it stays null otherwise.
     */
    public Drawable shareIconDrawable;
    /**
     * Same lifecycle as shareIconDrawable: set and tinted white only when there is a big image,
     * otherwise null.
     */
    public Drawable backArrowDrawable;

    /**
     * Holds the upcoming-events subscription; a fresh instance is created on each onViewCreated.
     */
    public CompositeDisposable disposables;
    /**
     * True while the header counts as collapsed; the offset listener writes it, and onPause and
     * onResume read it to pick the icon tint.
     */
    public boolean isCollapsed = false;
    /**
     * Built in onViewCreated from the filter ids and filter type given to newInstance.
     */
    public EventTypeFilteringManager eventTypeFilteringManager;

    /**
     * The keys written here must match the ones onViewCreated reads back from getArguments.
     */
    public static TourStageDetailFragment newInstance(long stageId, long[] ids, String eventFilterType) {
        TourStageDetailFragment fragment = new TourStageDetailFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_OPEN_STAGE_REQUEST, stageId);
        args.putLongArray("event_type_filter_ids", ids);
        args.putString("event_filter_type", eventFilterType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns false; onResume reports the screen view itself, passing the stage name.
     */
    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    /**
     * True only for a loaded stage whose big image URL is non-null and non-empty; every header
     * branch depends on it, so it also decides whether the icon drawables get assigned.
     */
    public final boolean hasBigImage() {
        return stage != null && stage.getBigImageUrl() != null && !stage.getBigImageUrl().isEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.tour_stage_detail, container, false);
        return fragmentView;
    }

    /**
     * Scales only the alpha channel and keeps RGB; for example, 0xFFFFFFFF with factor 0.5 gives
     * alpha round(127.5) = 128, so 0x80FFFFFF.
     */
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new container per view, so a recreated view does not add to one that was already
        // disposed.
        this.disposables = new CompositeDisposable();

        setTitle("");
        // Required for onCreateOptionsMenu to run, and that method is what supplies shareMenuItem.
        setHasOptionsMenu(true);

        // Bundle.getLong returns 0 when the key is absent, so a missing argument yields 0, not
        // NO_ID.
        long stageId = getArguments().getLong(EXTRA_OPEN_STAGE_REQUEST);
        long[] eventTypeFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String eventFilterType = getArguments().getString("event_filter_type");
        eventTypeFilteringManager = new EventTypeFilteringManager(eventTypeFilterIds, eventFilterType);

        // If the lookup throws, stageId falls back to NO_ID and stage stays null, so the events
        // loader below receives NO_ID.
        if (stageId != NO_ID) {
            try {
                stage = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, stageId);
            } catch (Exception e) {
                stageId = NO_ID;
                e.printStackTrace();
            }
        }

        // A separate icon view that the offset listener later installs as the share action view;
        // its drawable becomes shareIconDrawable.
        final ImageView shareIcon = (ImageView) ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_share, null);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.profile_collapsing_toolbar);
        FrameLayout headerImage = (FrameLayout) view.findViewById(R.id.header_image_container);
        ImageView stageHeaderImage = (ImageView) view.findViewById(R.id.stage_header_image);
        FestTextView festTextView = (FestTextView) view.findViewById(R.id.stage_name);
        LinearLayout upcomingEventsLayout = (LinearLayout) view.findViewById(R.id.upcoming_dates_layout);
        LinearLayout descriptionLayout = (LinearLayout) view.findViewById(R.id.tour_detail_description);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.profile_toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Read back after setSupportActionBar so the up-navigation flags apply to this toolbar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Set up the stage image header
        if (hasBigImage()) {
            // A transparent status bar lets the header image show behind it; the colour animation
            // and the offset listener change it later.
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);

            // The back arrow is tinted white for the expanded image header and installed as the
            // navigation icon.
            backArrowDrawable = getResources().getDrawable(R.drawable.ic_action_arrow_back);
            backArrowDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(backArrowDrawable);

            // Tinting this drawable also tints the icon view that the listener installs later,
            // since the drawable belongs to that view.
            shareIconDrawable = shareIcon.getDrawable();
            shareIconDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

            // The title stays invisible while expanded and both scrims are transparent, so the
            // collapsed look comes from the offset listener setting the toolbar and status-bar
            // colours directly.
            collapsingToolbarLayout.setTitle(" ");
            collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
            collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.nav_bar_text_color));
            collapsingToolbarLayout.setExpandedTitleGravity(Gravity.TOP);
            collapsingToolbarLayout.setScrimsShown(true, true);
            collapsingToolbarLayout.setContentScrimColor(Color.TRANSPARENT);
            collapsingToolbarLayout.setStatusBarScrimColor(Color.TRANSPARENT);
            collapsingToolbarLayout.setScrimAnimationDuration(250);
            collapsingToolbarLayout.setScrimVisibleHeightTrigger(0);

            // The placeholder shows until the image loads.
            ImageLoader.loadImageWithPlaceholder(getActivity(), stage.getBigImageUrl(), stageHeaderImage, R.drawable.profile_default_header_bg);
        } else {
            // With no big image, the header is hidden and the toolbar and scrims take the solid
            // nav-bar colour; no offset listener is registered, and the icon drawables stay null.
            headerImage.setVisibility(View.GONE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));
            collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.nav_bar_background_color));
            collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.nav_bar_background_color));
        }

        // Configure how the collapsing toolbar behaves on scrolls...
        if (hasBigImage()) {
            // Fades the toolbar from the nav-bar colour to transparent over 250 ms; it is started
            // only when the bar expands again.
            final ObjectAnimator colorAnimation = ObjectAnimator.ofObject(toolbar, "backgroundColor", new ArgbEvaluator(), getResources().getColor(R.color.nav_bar_background_color), Color.TRANSPARENT);
            colorAnimation.setDuration(250);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Fades the status bar in step with the toolbar: alpha goes from 255 to 0 as
                    // the fraction goes from 0 to 1, so a fraction of 0.4 gives alpha 153.
                    float alpha = (1f - animator.getAnimatedFraction()) * 255;
                    int color = getResources().getColor(R.color.nav_bar_background_color);
                    int newcolor = ColorUtils.setAlphaComponent(color, (int) alpha);
                    getActivity().getWindow().setStatusBarColor(newcolor);
                }
            });

            AppBarLayout layout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
            layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                // Listener-local state: wasCollapsed makes each transition fire once per crossing,
                // and scrollRange is read lazily, with -1 meaning not yet read.
                public boolean wasCollapsed = false;
                public int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    int toolbarHeight = toolbar.getHeight();

                    // Read on the first callback, once the layout is measured; the back arrow is
                    // tinted white again at that point.
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();

                        backArrowDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }

                    // Nearly collapsed: switch the icons to the nav bar text color.
                    if (wasCollapsed == false && scrollRange + verticalOffset < 10) {
                        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.nav_bar_background_color));

                        collapsingToolbarLayout.setContentScrimColor(Color.TRANSPARENT);

                        shareIconDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);

                        backArrowDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                        toolbar.setNavigationIcon(backArrowDrawable);

                        //Change the share icon
                        shareMenuItem.setActionView(shareIcon);
                        // The action view was just replaced, so it needs its own click listener.
                        shareMenuItem.getActionView().setOnClickListener(new StageShareClickListener(TourStageDetailFragment.this));
                        isCollapsed = true;
                    }

                    // Fully collapsed: show the stage name in the nav-bar colours; setting
                    // wasCollapsed stops both blocks until the bar expands again.
                    if (wasCollapsed == false && scrollRange + verticalOffset == 0) {
                        collapsingToolbarLayout.setTitle(stage.getName());
                        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.nav_bar_text_color));
                        toolbar.setBackgroundColor(getResources().getColor(R.color.nav_bar_background_color));
                        wasCollapsed = true;
                        isCollapsed = true;
                    } else if (wasCollapsed == true && scrollRange + verticalOffset > toolbarHeight) {
                        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
                        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.TRANSPARENT);
                        colorAnimation.start();
                        toolbar.setNavigationIcon(backArrowDrawable);

                        // Opaque white; colorFader fades both icons from fully transparent white
                        // to opaque white over 250 ms.
                        final int backArrowColor = 0xFFFFFFFF;
                        ValueAnimator colorFader = ObjectAnimator.ofFloat(0f, 1f);
                        colorFader.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                float valf = (float) valueAnimator.getAnimatedValue();
                                int color = adjustAlpha(backArrowColor, valf);
                                shareIconDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                backArrowDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

                                // On a frame where the value is 0, the filters are cleared rather
                                // than left as a fully transparent tint; later frames set them
                                // again.
                                if (valf == 0) {
                                    shareIconDrawable.setColorFilter(null);
                                    backArrowDrawable.setColorFilter(null);
                                }
                            }
                        });
                        colorFader.setDuration(250);
                        colorFader.start();

                        //Change the share icon
                        shareMenuItem.setActionView(shareIcon);
                        shareMenuItem.getActionView().setOnClickListener(new StageShareClickListener(TourStageDetailFragment.this));

                        // Both flags are reset so the near-collapse and collapse blocks can fire
                        // on the next scroll down.
                        wasCollapsed = false;
                        isCollapsed = false;
                    }
                }
            });
        }

        // Leaves the name blank when there is no stage.
        festTextView.setText(stage != null ? stage.getName() : "");

        RecyclerView upcomingEventsRecyclerView = (RecyclerView) upcomingEventsLayout.findViewById(R.id.upcoming_events_recycler_view);
        TextView noUpcomingEventstextView = (TextView) upcomingEventsLayout.findViewById(R.id.no_upcoming_events);
        FestButton viewAllUpcomingEventsButton = (FestButton) upcomingEventsLayout.findViewById(R.id.performer_detail_view_all);
        // The load starts even when stage is null, and stageId may be NO_ID; the loader runs on
        // IO, and the consumer fills the list, the empty-state text and the view-all button on the
        // main thread.
        Database db = DatabaseFactory.getAppDatabase();
        Disposable disposable = Observable.fromCallable(new StageFutureEventsLoader(this, db, stageId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StagePastEventsConsumer(this, db, stageId, noUpcomingEventstextView, viewAllUpcomingEventsButton, upcomingEventsRecyclerView));
        // Tracked so onDestroy disposes it, which drops a result that arrives after the fragment
        // is destroyed.
        disposables.add(disposable);

        // Everything below reads fields of stage.
        if (stage == null) {
            return;
        }

        String description = stage.getBio();
        TextView descriptionView = (TextView) descriptionLayout.findViewById(R.id.tour_detail_description_body);
        FestButton readMoreButton = (FestButton) descriptionLayout.findViewById(R.id.stage_detail_read_more);

        // For example, <p>See <a href="x">this</a></p> keeps only See <a href="x">this</a>; a tag
        // such as <abbr> is removed because its name is not followed by > or whitespace right
        // after the a.
        if (description != null && !description.isEmpty()) {
            // Strip every tag except anchors before rendering the HTML
            descriptionView.setText(Html.fromHtml(description.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "")));
            // Makes the anchors that survived clickable inside the TextView.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
            // Runs after layout, once line counts are known, and gets the raw description along
            // with the read-more button.
            descriptionView.getViewTreeObserver().addOnGlobalLayoutListener(new StageDescriptionTruncator(this, descriptionView, description, readMoreButton));
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }

        // Registered even when the description section is hidden.
        readMoreButton.setOnClickListener(new StageDescriptionClickListener(this));
    }

    /**
     * Does nothing without a stage; otherwise it logs the share event with category and name, then
     * opens sharing.
     */
    public final void onClickShare() {
        if (stage == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_stage));
        params.putString(getString(R.string.analytics_param_key_name), stage.getName());
        String event = getString(R.string.analytics_event_share);
        AnalyticsManagerVersion4.trackEvent(getContext(), event, params);

        new Share().shareModel(getContext(), stage);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This is where shareMenuItem is assigned for the offset listener to use later.
        inflater.inflate(R.menu.share_menu, menu);
        shareMenuItem = menu.findItem(R.id.menu_share);
        // A second icon view, tinted white and installed only with a big image; without one, the
        // item keeps its default look and clicks reach onOptionsItemSelected.
        final ImageView shareIcon = (ImageView) ((LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_share, null);

        if (hasBigImage()) {
            shareIcon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            shareMenuItem.setActionView(shareIcon);

            // Clicks on a custom action view do not reach onOptionsItemSelected, so they get their
            // own listener.
            shareMenuItem.getActionView().setOnClickListener(new StageShareClickListener(this));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reached when the share item has no custom action view, which is the case without a big
        // image.
        if (item.getItemId() == R.id.menu_share) {
            onClickShare();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // disposables is created in onViewCreated, so a fragment that never got a view has
        // nothing to dispose.
        if (this.disposables != null) {
            this.disposables.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only with a big image, because the drawables are null otherwise; while expanded, the
        // icons are tinted with the nav-bar text colour until onResume restores them.
        if (hasBigImage() && isCollapsed == false) {
            shareIconDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            backArrowDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a stage, both tracking and tinting are skipped.
        if (stage == null) {
            return;
        }
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_stage_detail), stage.getName());

        // Restores the tint from isCollapsed: nav-bar text colour when collapsed, white on the
        // expanded image.
        if (hasBigImage()) {
            if (isCollapsed == true) {
                shareIconDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
                backArrowDrawable.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
            } else {
                shareIconDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                backArrowDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
