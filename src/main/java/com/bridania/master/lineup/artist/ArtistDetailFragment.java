/*
 * Shows the profile page for one artist, or for one event of that artist, inside the profile
 * layout of its parent fragment. onViewCreated reads the artist id, the optional event id and the
 * event type filter from the arguments, then asks the model core for a data set. load builds an
 * ArtistDetailDataSet holding the artist, the stage map and the artist's filtered events sorted by
 * start time. onReady stores that set and calls bindData, which fills the header, the about tab
 * and the schedule rows in that order, each row through a ScheduleViewHolder. onClick routes
 * clicks by view id, reading the ids or URLs that binding stored as view tags and passing them to
 * the host activity's Callback.
 */
package com.bridania.master.lineup.artist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.map.MapActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.share.Share;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.google.android.gms.maps.model.LatLng;
import com.jakewharton.rxbinding2.view.RxView;

import app.lineup.artist.ArtistAddFunction;
import app.lineup.artist.ArtistDebounceFunction;
import app.lineup.artist.ArtistErrorConsumer;
import app.lineup.artist.ArtistPostSyncFunction;
import app.lineup.artist.ArtistSyncConsumer;
import app.broadcast.TextHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Holds the loaded data set in mData and the artist and event on display in mArtist and mEvent.
 * The isEventRequest flag, set in onViewCreated, switches the page between the artist view with
 * all its events and the view of a single event.
 */
public class ArtistDetailFragment extends ProfileFragment implements DataSet.DataSetLoader {
    public final static String ARG_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";
    public final static String ARG_SPECIFIC_EVENT_REQUEST = "SHOW_SPECIFIC_EVENT";
    public static final String EXTRA_ALERT_EVENT_ID = "alert_event_id";
    public static final String TAG2 = ArtistDetailFragment.class.getSimpleName();
    /**
     * Sentinel for an absent artist or event id. Both request ids start at this value, and
     * onViewCreated uses it as the default when the specific event argument is missing.
     */
    public final long NO_ID = -1L;
    /**
     * Assigned from mData in bindHeaderData, so it stays null until the first data set has been
     * bound; onClickLike checks for that before using it.
     */
    public Artist mArtist;
    public long mArtistRequestId = NO_ID;
    /**
     * Set only when a specific event id was requested, first in onViewCreated and again in load;
     * it stays null on the plain artist page.
     */
    public Event mEvent;
    public long mSpecificEventRequestId = NO_ID;
    /**
     * Color of the event type of the row bound most recently by bindScheduleItemData.
     * setScheduleBtnBackground reads this field, so after several rows are bound it holds the last
     * row's color.
     */
    public String eventTypeColor;
    public Callback mCallback;
    /**
     * Starts true and is cleared by bindAboutData whenever any about content is shown; onClick
     * passes it to onClickReadMore.
     */
    public boolean hasNoAbout = true;
    public ArtistDetailDataSet mData;
    public EventTypeFilteringManager eventTypeFilter;
    /**
     * Collects the click subscriptions made in bindScheduleItemData. It is created in
     * onViewCreated and disposed in onDestroy.
     */
    public CompositeDisposable disposables;

    public ArtistDetailFragment() {
        super();
    }

    /**
     * Asks the PackageManager for the package's info. A NameNotFoundException means the package is
     * absent and gives false; any other outcome counts as installed.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Packs the request into arguments that onViewCreated reads back. Pass NO_ID (-1) as
     * eventFilter to open the artist page without a specific event.
     */
    public static ArtistDetailFragment newInstance(long artistRequest, long eventFilter, long[] eventTypeFilter, String intentType) {
        ArtistDetailFragment artistDetailFragment = new ArtistDetailFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_OPEN_ARTIST_REQUEST, artistRequest);
        args.putLong(ARG_SPECIFIC_EVENT_REQUEST, eventFilter);
        args.putLongArray("event_type_filter_ids", eventTypeFilter);
        args.putString("event_filter_type", intentType);

        artistDetailFragment.setArguments(args);

        return artistDetailFragment;
    }

    /**
     * Decides in setTabs whether an about tab is added for the artist. A bio counts only if it is
     * non-null and not the empty string.
     */
    public boolean artistHasAboutSection(Artist artist) {
        return (artist.getBio() != null && !artist.getBio().equals("")) ||
                artist.hasWebsite() ||
                artist.hasTwitter() ||
                artist.hasFacebook() ||
                artist.hasSoundcloud() ||
                artist.hasSpotify() ||
                artist.hasVideo() ||
                artist.hasDeezer();
    }

    /**
     * Reads the track-schedule preference on each call. When it is on, participants are limited to
     * the categories the user selected in the user database; otherwise every participant of the
     * event is loaded.
     */
    public final List<Artist> getEventParticipants(Event event) {
        Database db = DatabaseFactory.getAppDatabase();

        boolean trackScheduleEnabled = PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled();
        List<Artist> participants;
        if (trackScheduleEnabled) {
            Database userDb = DatabaseFactory.getUserDatabase();
            String selectedCategories = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(userDb));
            participants = ModelQueries.getParticipantsCategorized(db, event.getId(), selectedCategories);
        } else {
            participants = Event.LOADER.getParticipants(db, event.getId());
        }

        return participants;
    }

    /**
     * Inflates a new about region, fills it and adds it to the profile. Requires mArtist to be
     * set, which bindHeaderData does first. When the event has show info, that text replaces the
     * artist bio in the web view. Each link row stores its target as the view tag that onClick
     * later reads, and each row without data is hidden.
     */
    public void bindAboutData() {

        LinearLayout aboutRegion = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_about, null);
        registerForClickListener(this, aboutRegion, R.id.artist_detail_about_read_container, R.id.artist_detail_about_soundcloud_container, R.id.artist_detail_about_instagram_container, R.id.artist_detail_about_spotify_container, R.id.artist_detail_about_music_container, R.id.artist_detail_about_video_container, R.id.artist_detail_about_twitter_container, R.id.artist_detail_about_website_container, R.id.artist_detail_about_facebook_container, R.id.artist_detail_about_deezer_container);
        AboutViewHolder aboutViewHolder = new AboutViewHolder(aboutRegion);
        aboutViewHolder.readContainer.setOnClickListener(this);

        String bioText = mArtist.getBio();
        // On an event page with show info the event text wins; the artist bio is used only
        // otherwise.
        if (eventHasAboutSection(mEvent)) {

            String eventDescription = mEvent.getShowInfo();
            // eventHasAboutSection already rejects the empty string, so this extra length check
            // makes a one-character description fall back to the no-description text.
            if (eventDescription != null && eventDescription.length() > 1) {

                // Rewrites white font tags to black, then escapes the content and puts the XML
                // declaration in front of it before loading it into the web view.
                eventDescription = eventDescription.replace("<font color=\"white\">", "<font color=\"black\">");
                eventDescription = Utils.escapeHtmlContent(eventDescription);
                eventDescription = TextHelper.concatStrings("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>", eventDescription);

                // Loaded with a null base URL and UTF-8 encoding, so the text's non-ASCII
                // characters are kept.
                aboutViewHolder.webviewSel.loadDataWithBaseURL(null, eventDescription, "text/html", "UTF-8", null);
                hasNoAbout = false;

            } else {

                aboutViewHolder.webviewSel.loadData(getString(R.string.profile_no_description), "text/html", null);
                hasNoAbout = true;

            }
        } else {
            // A bio that is null, empty or a single space counts as missing, and the read-more row
            // is hidden.
            if (bioText == null || bioText.equals("") || bioText.equals(" ")) {
                aboutViewHolder.readContainer.setVisibility(View.GONE);
            } else {

                bioText = bioText.replace("<font color=\"white\">", "<font color=\"black\">");
                bioText = Utils.escapeHtmlContent(bioText);
                // The bio path adds a closing div after the escaped text; the event path above
                // adds only the declaration.
                bioText = TextHelper.concatThree("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>", bioText, "</div>");

                aboutViewHolder.webviewSel.loadDataWithBaseURL(null, bioText, "text/html", "UTF-8", null);
                hasNoAbout = false;

            }
        }

        if (mArtist.hasTwitter()) {
            aboutViewHolder.twitterLayout.setTag(mArtist.getTwitter());
            // Shows the handle with an "@" in front; the raw handle stays in the tag for
            // onClickTwitter.
            aboutViewHolder.twitterTxt.setText(TextHelper.newBuilder("@").append(mArtist.getTwitter()).toString());
            hasNoAbout = false;
        } else {
            aboutViewHolder.twitterLayout.setVisibility(View.GONE);
        }
        if (mArtist.hasSoundcloud()) {
            aboutViewHolder.soundcloudLayout.setTag(mArtist.getSoundcloud());
            aboutViewHolder.soundcloudTxt.setText(R.string.artist_profile_about_play_soundcloud_button);
            hasNoAbout = false;
        } else {
            aboutViewHolder.soundcloudLayout.setVisibility(View.GONE);
        }
        if (mArtist.hasSpotify()) {
            aboutViewHolder.spotifyLayout.setTag(mArtist.getSpotify());
            hasNoAbout = false;
            aboutViewHolder.spotifyLayout.setVisibility(View.VISIBLE);
        } else {
            aboutViewHolder.spotifyLayout.setVisibility(View.GONE);
        }
        if (mArtist.hasInstagram()) {
            aboutViewHolder.instagramLayout.setTag(mArtist.getInstagram());
            hasNoAbout = false;
        } else {
            aboutViewHolder.instagramLayout.setVisibility(View.GONE);
        }
        if (mArtist.hasMusicUrl()) {
            aboutViewHolder.musicLayout.setVisibility(View.VISIBLE);
            aboutViewHolder.musicLayout.setTag(mArtist.getMusicUrl());
            hasNoAbout = false;
        } else {
            aboutViewHolder.musicLayout.setVisibility(View.GONE);
        }
        if (mArtist.hasVideo()) {
            // A value that already starts with "http" is used as a full address. Anything else is
            // taken as a video id and appended to a YouTube watch address, so "abc" becomes that
            // address ending in "v=abc".
            if (mArtist.getVideo().startsWith("http")) {
                aboutViewHolder.videoLayout.setTag(mArtist.getVideo());
            } else {
                aboutViewHolder.videoLayout.setTag(TextHelper.newBuilder("http://www.youtube.com/watch?v=").append(mArtist.getVideo()).toString());
            }
            hasNoAbout = false;
        } else {
            aboutViewHolder.videoLayout.setVisibility(View.GONE);
        }
        if (mArtist.hasFacebook()) {
            aboutViewHolder.facebookLayout.setTag(mArtist.getFacebook());
            aboutViewHolder.facebookTxt.setText("Facebook");
        } else {
            aboutViewHolder.facebookLayout.setVisibility(View.GONE);
        }
        if (mArtist.hasWebsite()) {
            aboutViewHolder.websiteLayout.setTag(mArtist.getWebsite());
            hasNoAbout = false;
        } else {
            aboutViewHolder.websiteLayout.setVisibility(View.GONE);
        }
        if (mArtist.hasDeezer()) {
            aboutViewHolder.deezerLayout.setVisibility(View.VISIBLE);
            aboutViewHolder.deezerLayout.setTag(mArtist.getDeezer());
            hasNoAbout = false;
        } else {
            aboutViewHolder.deezerLayout.setVisibility(View.GONE);
        }

        // The empty-state view is shown only if no branch above cleared hasNoAbout.
        if (hasNoAbout) aboutViewHolder.emptyLayout.setVisibility(View.VISIBLE);

        // The description is set up while the holder is still in hand, before the region is added
        // and redrawn.
        setupAboutDescription(aboutViewHolder);
        addAboutItem(aboutRegion);

        aboutRegion.invalidate();

    }

    /**
     * The order matters: bindHeaderData sets mArtist, which bindAboutData reads. isEventRequest is
     * passed as isCollapsed, so the one-row schedule appears only when the event loaded, which
     * keeps mEvent non-null on that path.
     */
    public void bindData() {

        bindHeaderData();
        bindAboutData();
        bindScheduleListData(isEventRequest, false);

    }

    /**
     * Takes the artist from the data set, sets title, image, screen analytics, tabs, likes and the
     * optional map link, then refreshes the header.
     */
    public void bindHeaderData() {

        // Every later reader of mArtist depends on this assignment happening first.
        mArtist = mData.artist;

        if (mEvent != null) {
            setupHeaderTitle(mEvent.getTitle());
        } else {
            setupHeaderTitle(mArtist.getName());
        }

        ImageLoader.loadImageWithPlaceholder(getActivity(), mArtist.getBigImageUrl(), getProfileImageView(),
                R.drawable.profile_default_header_bg);

        // The screen view is reported here because isAutomaticTrackingEnabled returns false. An
        // event page is reported under the event-detail screen name with the event title.
        if (isEventRequest) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_event_detail), mEvent.getTitle());
        } else {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_artist_detail), mArtist.getName());
        }

        ArtistLike artistLike = new ArtistLike(mArtist.getId());
        // The tabs have to exist before chooseTab selects the opening index read from the integer
        // resource.
        setTabs(mArtist);

        final int openingTabIndex = getResources().getInteger(R.integer.AP_ARTIST_DETAIL_OPENING_TAB);
        chooseTab(openingTabIndex);

        setupHeaderLikes(mArtist.getLikes(), artistLike.isLiked());
        // The map link is set up only on event pages, since it needs the event's stage.
        if (mEvent != null) {
            // A stage missing from the stage map gets no map link in the header.
            Stage stage = mData.stageMap.get(mEvent.getStageId());
            LatLng defaultLatLng = new LatLng(0d, 0d);

            boolean isDefaultLatLng = stage != null && stage.getLatLng() != null && stage.getLatLng().equals(defaultLatLng);

            if (isDefaultLatLng && stage.getPreferredMapId() != 0L)
                setupHeaderLocation(getString(R.string.see_on_map), true);
        }

        // The like state is read once into artistLike and shown again after the header parts are
        // set up.
        refreshHeader(mArtist.getLikes(), artistLike.isLiked());

    }

    /**
     * Fills one schedule row for an event and wires its buttons. It sets eventTypeColor before
     * setScheduleBtnBackground runs at the end, and that method depends on the field. The row's
     * stage, event, review and type containers get ids as tags, and the tickets container gets a
     * URL, for onClick.
     */
    public void bindScheduleItemData(final Event event, final ScheduleViewHolder holder) {

        // A null holder fails at once with an explicit message rather than at some later field
        // access.
        if (holder == null) {
            throw new NullPointerException("Null item holder not allowed");
        }

        final long eventId = event.getId();

        Database db = DatabaseFactory.getAppDatabase();
        // Looked up on each bind and kept in the shared field, not in a local.
        eventTypeColor = ModelQueries.getEventTypeColor(db, event.getEventTypeId());

        // With no color, or with colors hidden by preference, the type row is removed and the side
        // strip is made invisible; INVISIBLE keeps the strip's space in the layout.
        if (eventTypeColor == null || eventTypeColor.isEmpty() || PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {

            if (holder.eventTypeLayout != null) {
                holder.eventTypeLayout.setVisibility(View.GONE);
            }

            if (holder.sideColor != null) {
                holder.sideColor.setVisibility(View.INVISIBLE);
            }

        } else {

            // The same parsed color tints the type text, its left icon and the side strip, so the
            // three match.
            holder.type.setTextColor(Color.parseColor(eventTypeColor));

            String eventTypeName = ModelQueries.getEventTypeName(db, event.getEventTypeId());
            holder.type.setText(eventTypeName);

            Drawable drawable = holder.type.getCompoundDrawables()[0]; // 0 = left
            drawable.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);

            holder.type.setCompoundDrawables(drawable, null, null, null);

            holder.sideColor.setBackgroundColor(Color.parseColor(eventTypeColor));

            holder.eventTypeLayout.setTag(event.getEventTypeId());
        }

        holder.eventTypeLayout.setTag(event.getEventTypeId());

        // On an event page the row already is that event, so the link to event details is hidden.
        // On an artist page the link carries the event id in its tag, and the title is shown only
        // when its preference is on.
        if (isEventRequest) {
            holder.eventLayout.setVisibility(View.GONE);
        } else {
            holder.eventLayout.setTag(event.getId());
            if (PreferencesFactory.getActiveAppPreferences().getEventTitleEnabled()) {
                holder.event.setText(event.getTitle());
            }
        }

        // Reads the event's scheduled state once, for the button text, icon and background set at
        // the end.
        final ScheduledEvent scheduledEvent = new ScheduledEvent(eventId);

        if (!PreferencesFactory.getActiveAppPreferences().getMyScheduleEnabled()) {

            holder.schedule.setVisibility(View.GONE);

        } else {

            holder.schedule.setTag(event.getId());

            // When signed in to sync with a network present, clicks go through an Rx chain.
            // Otherwise the plain onClickAdd handler toggles the schedule state locally.
            if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn() && Utils.hasNetwork(getContext())) {

                // RxView.clicks installs its own listener, which replaces the one registered in
                // createScheduleView. The subscribeOn nearest the source decides where subscribing
                // happens, so the click binding is made on the main thread. ArtistAddFunction runs
                // on the main thread, and the steps after the second observeOn run on a new
                // thread. The disposable is kept so onDestroy can end the subscription.
                Disposable disposable = RxView.clicks(holder.schedule)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new ArtistAddFunction(this, holder))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(Schedulers.newThread())
                        .publish(ArtistDebounceFunction.INSTANCE)
                        .flatMap(ArtistPostSyncFunction.INSTANCE)
                        .subscribe(ArtistSyncConsumer.INSTANCE, ArtistErrorConsumer.INSTANCE);

                disposables.add(disposable);
            } else {
                // This listener replaces the fragment-wide one set in createScheduleView, because
                // onClick has no branch for the add button.
                holder.schedule.setOnClickListener(this::onClickAdd);
            }
        }

        // The alert container gets the event id as its tag and a listener bound to this row's
        // event and holder.
        holder.alert.setTag(eventId);
        holder.alert.setOnClickListener(new AlertClickListener(this, event, holder));

        refreshAlertText(holder.alertText, event.getId());

        // The TBD preference overrides both time formats. An end of 0 means no end time, so only
        // the start is shown, as in "8:00 PM" rather than "8:00 PM - 9:30 PM".
        if (PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled()) {
            holder.time.setText(R.string.tbd);
        } else if (!PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()) {
            if (event.getEnd() == 0) {
                holder.time.setText(Utils.getHhMmXM(event.getStart()));
            } else {
                holder.time.setText(Utils.getHhMmXM(event.getStart()) + " - " + Utils.getHhMmXM(event.getEnd()));
            }
        } else {
            if (event.getEnd() == 0) {
                holder.time.setText(Utils.getHhMm(event.getStart()));
            } else {
                holder.time.setText(Utils.getHhMm(event.getStart()) + " - " + Utils.getHhMm(event.getEnd()));
            }
        }

        // A named schedule day replaces the weekday and date, and the date view is hidden. Without
        // one, the weekday is upper-cased with the US locale and the date is formatted with the
        // pattern from the artist_detail_event_day string.
        ScheduleDay scheduleDay = ScheduleDay.getScheduleDayForEvent(event.getStart(), event.getEnd());
        if (scheduleDay != null && scheduleDay.getTitle() != null && !scheduleDay.getTitle().isEmpty()) {
            holder.day.setText(scheduleDay.getTitle());
            holder.date.setVisibility(View.GONE);
        } else {
            holder.day.setText(Utils.getDayOfWeek(event.getStart()).toUpperCase(Locale.US));
            holder.date.setText(Utils.getDateFormat(event.getStart(), getString(R.string.artist_detail_event_day)));
        }

        // The participants row appears only on event pages for events with at least one
        // participant; its tag is the event id that onClick passes to onClickParticipants.
        if (isEventRequest) {
            if (getEventParticipants(event).size() > 0) {
                holder.multiLayout.setVisibility(View.VISIBLE);

                holder.multiLayout.setTag(event.getId());

                holder.participants.setText(getParticipantsString(event));
            } else {
                holder.multiLayout.setVisibility(View.GONE);
            }
        } else {
            holder.multiLayout.setVisibility(View.GONE);
        }

        // A ticketing URL stored as the literal text "null" counts as missing. A common URL takes
        // the place of both the tickets and the register buttons.
        if (event.getTicketingUrl() != null && !event.getTicketingUrl().equals("null") && TextUtils.isEmpty(event.getCommonUrl())) {
            holder.ticketsLayout.setVisibility(View.VISIBLE);
            holder.ticketsLayout.setTag(event.getTicketingUrl());
        } else {
            holder.ticketsLayout.setVisibility(View.GONE);
        }

        if (event.getAlertMessage() != null && !event.getAlertMessage().equals("")) {
            holder.eventAlertLayout.setVisibility(View.VISIBLE);
            holder.eventAlertText.setText(event.getAlertMessage());
        } else {
            holder.eventAlertLayout.setVisibility(View.GONE);
        }

        if (event.getRegistrationUrl() != null && !TextUtils.isEmpty(event.getRegistrationUrl()) && TextUtils.isEmpty(event.getCommonUrl())) {
            holder.registerLayout.setVisibility(View.VISIBLE);
        }

        // Repeats the test above; this value decides the register row's final visibility and
        // whether its listener is attached.
        boolean shouldShowRegisterBtn = (event.getRegistrationUrl() != null && !TextUtils.isEmpty(event.getRegistrationUrl()) && TextUtils.isEmpty(event.getCommonUrl()));

        holder.registerLayout.setVisibility(shouldShowRegisterBtn ? View.VISIBLE : View.GONE);

        if (shouldShowRegisterBtn) {
            holder.registerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onClickRegister(event.getRegistrationUrl());
                }
            });
        }

        // The common button needs its URL, text and color all non-empty. The divider is shown or
        // hidden with it.
        boolean shouldShowCommonBtn = !TextUtils.isEmpty(event.getCommonUrl()) && !TextUtils.isEmpty(event.getCommonButtonText()) && !TextUtils.isEmpty(event.getCommonButtonColor());

        holder.commonLayout.setVisibility(shouldShowCommonBtn ? View.VISIBLE : View.GONE);

        holder.commonDivider.setVisibility(shouldShowCommonBtn ? View.VISIBLE : View.GONE);

        if (shouldShowCommonBtn) {

            holder.commonText.setText(event.getCommonButtonText());

            holder.commonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCallback.onClickCommonButton(event.getCommonUrl(), event.getCommonButtonText(), event.getName());
                }
            });
        }

        // The tag is set even when the stage row is hidden just below.
        holder.stageLayout.setTag(event.getStageId());

        // A stage id missing from the stage map makes get return null, and the
        // NullPointerException thrown here hides the stage row.
        try {
            holder.stage.setText(mData.stageMap.get(event.getStageId()).getName());
        } catch (NullPointerException e) {
            holder.stageLayout.setVisibility(View.GONE);
        }

        if (!PreferencesFactory.getActiveAppPreferences().getEventReviewsEnabled()) {

            holder.reviewLayout.setVisibility(View.GONE);

        } else {

            String reviewLabel = getString(R.string.review_label);
            // Every count except exactly 1 uses the plural label, so 0 and 2 both take
            // reviews_label.
            if (event.getReviewCount() != 1) {
                reviewLabel = getString(R.string.reviews_label);
            }

            if (eventTypeColor == null || eventTypeColor.isEmpty() || PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
                // Rounds the average to the nearest whole star by adding 0.5 and truncating: 3.6
                // gives 4.1, so 4 stars, and 3.4 gives 3.9, so 3 stars.
                holder.rating.setRating((int) (event.getAvgRating() + 0.5));
            } else {
                // The stored type color already carries its leading "#".
                holder.rating.setRating((int) (event.getAvgRating() + 0.5), eventTypeColor);
            }

            holder.ratingText.setText(event.getReviewCount() + " " + reviewLabel);

            holder.reviewLayout.setTag(eventId);
            holder.writeReviewLayout.setTag(eventId);

        }

        // The tickets-remaining text is always hidden in this row.
        holder.tixRemainingTxt.setVisibility(View.GONE);

        // Button text, icon and background all follow the scheduled state read when the row was
        // bound; onClickAdd updates them after a toggle.
        holder.scheduleTxt.setText(scheduledEvent.isScheduled() ? R.string.my_schedule_added : R.string.my_schedule_add);
        holder.scheduleImg.setImageResource(scheduledEvent.isScheduled() ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);
        setScheduleBtnBackground(holder.schedule, scheduledEvent);
    }

    /**
     * Builds the schedule tab. Collapsed shows only mEvent plus a "view more" row; expanded shows
     * one row per event plus, on event pages, a "view less" row. hasViews true rebinds rows that
     * already exist instead of inflating new ones. Each toggle clears the layout and calls back
     * with the other mode.
     */
    public void bindScheduleListData(boolean isCollapsed, boolean hasViews) {

        List<Event> eventList = mData.eventList;

        int numEvents = eventList.size();

        // The collapsed path binds mEvent directly, so it must be non-null; bindData only asks for
        // it when the event loaded. mEvent is bound even when the type filter kept it out of
        // eventList.
        if (isCollapsed) {

            getScheduleLayout().removeAllViews();

            View sView = createScheduleView();
            // A new holder is built here instead of using the one createScheduleView put in the
            // tag.
            bindScheduleItemData(mEvent, new ScheduleViewHolder(sView));
            addScheduleItem(sView);

            // A multi-artist event never shows the expand row. With 4 events the label reads the
            // view text, then " 3 ", then the plural other-events text.
            if (eventList.size() > 1 && !mEvent.isMultiArtist()) {
                View viewMoreRegion = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_view_more, null);
                viewMoreRegion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getScheduleLayout().removeAllViews();
                        bindScheduleListData(false, false);
                    }
                });

                String textViewAll = getString(R.string.artist_detail_view);

                String viewAllText;

                // Exactly two events take the singular wording with the count 1 written in; more
                // take the count size minus 1 and the plural wording.
                if (eventList.size() == 2) {
                    viewAllText = TextHelper.newBuilderPair(textViewAll, " 1 ").append(getString(R.string.artist_detail_other_event)).toString();
                } else {
                    viewAllText = TextHelper.newBuilderPair(textViewAll, " ").append(eventList.size() - 1).append(" ").append(getString(R.string.artist_detail_other_events)).toString();
                }

                TextView viewMoreText = (TextView) viewMoreRegion.findViewById(R.id.artist_detail_view_more_text);
                viewMoreText.setText(viewAllText);

                addScheduleItem(viewMoreRegion);

            }
        } else {

            // With no events, an empty-state view is added only if the layout is still empty, so
            // repeated calls do not stack several of them.
            if (numEvents == 0) {

                if (getScheduleLayout().getChildCount() == 0) {

                    addScheduleItem(LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_empty, null));

                }

            } else {

                // Row i of the layout must hold the holder for event i. This holds because both
                // click handlers clear the layout before calling back, and the rows are added
                // before any other child.
                if (!hasViews) {
                    for (int i = 0; i < numEvents; i++) {
                        addScheduleItem(createScheduleView());
                    }
                }

                // Each holder is read back from the tag that createScheduleView stored on the row
                // view.
                for (int i = 0; i < numEvents; i++) {
                    ScheduleViewHolder holder = (ScheduleViewHolder) getScheduleLayout().getChildAt(i).getTag();
                    Event e = eventList.get(i);
                    // An event whose stage id is 0 keeps its inflated row but is never bound.
                    if (e.getStageId() != 0) {
                        bindScheduleItemData(eventList.get(i), holder);
                    }

                }

                // The collapse row is offered only on event pages, where collapsing goes back to
                // the single mEvent row.
                if (mEvent != null && eventList.size() > 1) {
                    View viewMoreRegion = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_view_more, null);
                    viewMoreRegion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getScheduleLayout().removeAllViews();
                            bindScheduleListData(true, false);
                        }
                    });

                    TextView viewMoreText = (TextView) viewMoreRegion.findViewById(R.id.artist_detail_view_more_text);
                    viewMoreText.setText(getString(R.string.artist_detail_view_less));

                    addScheduleItem(viewMoreRegion);
                }
            }
        }
    }

    /**
     * Sends the socials analytics event with the artist's name and the platform label passed in by
     * onClick, such as "Spotify".
     */
    public final void trackSocialClick(String clickType) {
        Bundle parameters = new Bundle();
        parameters.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_artist));
        parameters.putString(getString(R.string.analytics_param_key_name), mArtist.getName());
        parameters.putString(getString(R.string.analytics_param_key_platform), clickType);
        String event = getString(R.string.analytics_event_socials);
        AnalyticsManagerVersion4.trackEvent(getContext(), event, parameters);
    }

    /**
     * Like support follows the active app preferences.
     */
    @Override
    public boolean canLike() {
        return PreferencesFactory.getActiveAppPreferences().hasLikesEnabled();
    }

    /**
     * Sharing follows the artist-sharing preference of the active app.
     */
    @Override
    public boolean canShare() {
        return PreferencesFactory.getActiveAppPreferences().isArtistSharingEnabled();
    }

    /**
     * Inflates one empty schedule row and registers this fragment as click listener for the
     * containers onClick handles, including the add button, whose listener bindScheduleItemData
     * later replaces.
     */
    public View createScheduleView() {
        View holder = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_schedule, null);
        registerForClickListener(this, holder, R.id.artist_detail_schedule_add_btn, R.id.artist_detail_schedule_stage_container, R.id.artist_detail_schedule_multi_container, R.id.artist_detail_event_details_container, R.id.artist_detail_schedule_reviews_container, R.id.artist_detail_schedule_tickets_container, R.id.artist_detail_schedule_write_review_container, R.id.artist_detail_schedule_event_type_container);

        // The holder is stored as the view's tag so bindScheduleListData can read it back by child
        // index.
        holder.setTag(new ScheduleViewHolder(holder));

        return holder;
    }

    /**
     * True only for a non-null event with non-empty show info; null mEvent gives false, so artist
     * pages rely on the artist's own fields alone.
     */
    public boolean eventHasAboutSection(Event event) {
        return event != null && event.getShowInfo() != null && !event.getShowInfo().equals("");
    }

    /**
     * Returns the requested event id, or NO_ID when there was none or the event failed to load.
     */
    public long getEventId() {
        return mSpecificEventRequestId;
    }

    /**
     * Joins participant names with " | " between them and none at the ends: participants A, B and
     * C give "A | B | C", and no participants give the empty string. It runs the participant query
     * again instead of reusing a list.
     */
    public String getParticipantsString(Event event) {

        String eventParticipants = "";

        List<Artist> artists = getEventParticipants(event);

        for (int k = 0; k < artists.size(); k++) {
            eventParticipants = TextHelper.newBuilder(eventParticipants).append(artists.get(k).getName()).toString();
            if (k < artists.size() - 1) {
                eventParticipants = TextHelper.concatStrings(eventParticipants, " | ");
            }

        }

        return eventParticipants;

    }

    /**
     * Builds the data set for onReady. A failure to load the artist returns null, which onReady
     * ignores, so nothing is bound. A single requested event or all the artist's events are added
     * to both eventList and eventMap, keyed by event id, and only when the type filter allows
     * them.
     */
    @Override
    public DataSet load() {

        ArtistDetailDataSet dataSet = new ArtistDetailDataSet();

        try {
            dataSet.artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, mArtistRequestId);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null here skips the rest; no partial data set is produced.
            return null;
        }

        dataSet.stageMap = Stage.getStageMap();
        dataSet.eventList = new ArrayList<>();
        dataSet.eventMap = new HashMap<>();

        // The requested event replaces the artist's whole list. If it fails to load, the id is
        // reset to NO_ID and the list stays empty.
        if (mSpecificEventRequestId != NO_ID) {

            try {

                mEvent = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, mSpecificEventRequestId);

                // When the filter is inactive every event passes; otherwise only events whose type
                // is included are added.
                if (!eventTypeFilter.isFiltering() || eventTypeFilter.isEventTypeIncluded(mEvent.getEventTypeId())) {
                    dataSet.eventMap.put(mEvent.getId(), mEvent);
                    dataSet.eventList.add(mEvent);
                }

            } catch (Exception e) {
                e.printStackTrace();
                mSpecificEventRequestId = NO_ID;
            }
        } else {

            List<Long> eventIds;

            // The same category selection as getEventParticipants decides which of the artist's
            // event ids are fetched.
            boolean trackScheduleEnabled = PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled();
            if (trackScheduleEnabled) {
                String selectedCategories = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));
                eventIds = ModelQueries.getCategorizedArtistEvents(DatabaseFactory.getAppDatabase(), mArtistRequestId, selectedCategories);
            } else {
                eventIds = ModelQueries.getArtistEvents(DatabaseFactory.getAppDatabase(), mArtistRequestId);
            }

            // Each event is loaded separately. An event that fails to load is logged and skipped
            // without dropping the others.
            for (long eventId : eventIds) {
                try {

                    final Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);

                    if (eventTypeFilter.isFiltering() && !eventTypeFilter.isEventTypeIncluded(event.getEventTypeId())) {
                        continue;
                    }

                    dataSet.eventMap.put(eventId, event);
                    dataSet.eventList.add(event);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // Orders the events by ascending start time, using the sign of the difference of the two
        // starts.
        Collections.sort(dataSet.eventList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Event lhs = (Event) o1;
                Event rhs = (Event) o2;
                return (int) (lhs.getStart() - rhs.getStart());
            }
        });

        return dataSet;
    }

    /**
     * Looks up the host activity as a Callback through castActivity, so the host is expected to
     * implement Callback; every click forwarded by onClick goes through it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = castActivity(Callback.class);
    }

    /**
     * Dispatches by view id. The about link rows first send analytics and then pass their tag URL
     * to the Callback. The schedule rows pass the ids or URLs set as tags in bindScheduleItemData.
     * Ids handled nowhere here go to the parent's onClick.
     */
    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        if (viewId == R.id.artist_detail_about_read_container) {
            onClickReadMore(hasNoAbout);

        } else if (viewId == R.id.artist_detail_about_soundcloud_container) {
            trackSocialClick("Soundcloud");

            mCallback.onClickSoundCloud((String) view.getTag());

        } else if (viewId == R.id.artist_detail_about_spotify_container) {
            trackSocialClick("Spotify");

            mCallback.onClickSpotify((String) view.getTag());

        } else if (viewId == R.id.artist_detail_about_instagram_container) {
            trackSocialClick("Instagram");

            mCallback.onClickInstagram((String) view.getTag());

        } else if (viewId == R.id.artist_detail_about_music_container) {
            trackSocialClick("Music");

            mCallback.onClickMusicUrl((String) view.getTag());

        } else if (viewId == R.id.artist_detail_about_video_container) {
            trackSocialClick("YouTube");

            mCallback.onClickVideo((String) view.getTag());

        } else if (viewId == R.id.artist_detail_about_twitter_container) {
            trackSocialClick("Twitter");

            mCallback.onClickTwitter((String) view.getTag());

        } else if (viewId == R.id.artist_detail_about_website_container) {
            trackSocialClick("Website");

            mCallback.onClickWebsite((String) view.getTag());

        } else if (viewId == R.id.artist_detail_about_facebook_container) {
            trackSocialClick("Facebook");

            mCallback.onClickFacebook((String) view.getTag());

        } else if (viewId == R.id.artist_detail_about_deezer_container) {
            trackSocialClick("Deezer");

            mCallback.onClickDeezer((String) view.getTag());

        } else if (viewId == R.id.artist_detail_schedule_stage_container) {
            // The tag holds a boxed Long stage id set in bindScheduleItemData; unboxing it gives
            // the long the Callback takes.
            mCallback.onClickStage((Long) view.getTag());

        } else if (viewId == R.id.artist_detail_schedule_event_type_container) {
            mCallback.onClickEventType((Long) view.getTag());

        } else if (viewId == R.id.artist_detail_event_details_container) {
            // Passes the event id from the row tag along with the current artist's id.
            mCallback.onClickEvent((Long) view.getTag(), mArtist.getId());

        } else if (viewId == R.id.artist_detail_schedule_multi_container) {
            // Without a tag, unboxing the null Long throws inside the try, the exception is
            // swallowed, and id stays -1, which leads to the toast below.
            long id = -1l;
            try {
                id = (Long) view.getTag();
            } catch (Exception e) {
            }
            if (id != -1) {
                mCallback.onClickParticipants(id);
            } else {
                Toast.makeText(getActivity(), "There are no artists associated with this event", Toast.LENGTH_SHORT).show();
            }

        } else if (viewId == R.id.artist_detail_schedule_reviews_container) {
            mCallback.onClickReviews((Long) view.getTag());

        } else if (viewId == R.id.artist_detail_schedule_tickets_container) {
            // Without a configured deep link the ticket URL goes to the Callback. With one, the
            // deep link value is used as a package name to test whether that app is installed.
            if (!PreferencesFactory.getActiveAppPreferences().hasBuyTicketsDeepLink()) {

                mCallback.onClickTickets((String) view.getTag());

            } else {

                String ticketsDeepLink = PreferencesFactory.getActiveAppPreferences().getBuyTicketsDeepLink();
                String ticketsUrl = (String) view.getTag();

                Boolean isAppInstalled = isPackageInstalled(ticketsDeepLink, ContextHelper.getApplicationContext());

                // When the app is present, the ticket URL is opened with ACTION_VIEW. Otherwise
                // the store's details page for that package is opened instead.
                if (isAppInstalled) {

                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ticketsUrl));
                    view.getContext().startActivity(myIntent);

                } else {

                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ticketsDeepLink));
                    view.getContext().startActivity(myIntent);

                }

            }

        } else if (viewId == R.id.artist_detail_schedule_write_review_container) {
            mCallback.onClickWriteReview((Long) view.getTag());

        } else {
            // Any other id, such as the header controls, is handled by the parent fragment.
            super.onClick(view);

        }

    }

    /**
     * Handles the add button outside the Rx path. The tag holds the event id set in
     * bindScheduleItemData. With the global handleAddToScheduleInArtist preference on, each click
     * toggles the event and reports schedule or unschedule analytics. With it off, a click only
     * removes an already scheduled event, and an unscheduled one is left as it is.
     */
    public void onClickAdd(View v) {
        long eventId = (Long) v.getTag();

        ScheduledEvent scheduledEvent = new ScheduledEvent(eventId);

        // The toggle comes before the button refresh, so the background, icon and text show the
        // new state.
        if (PreferencesFactory.getGlobalPreferences().handleAddToScheduleInArtist()) {
            scheduledEvent.toggleScheduledEvent();

            setScheduleBtnBackground(v, scheduledEvent);

            // The analytics event is picked from the state after the toggle: now scheduled reports
            // a schedule, now unscheduled reports an unschedule.
            if (scheduledEvent.isScheduled()) {
                Bundle parameters = new Bundle();
                parameters.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_event));
                parameters.putString(getString(R.string.analytics_param_key_name), mArtist.getName());
                String event = getString(R.string.analytics_event_schedule);
                AnalyticsManagerVersion4.trackEvent(getContext(), event, parameters);
            } else {
                Bundle parameters = new Bundle();
                parameters.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_event));
                parameters.putString(getString(R.string.analytics_param_key_name), mArtist.getName());
                String event = getString(R.string.analytics_event_unschedule);
                AnalyticsManagerVersion4.trackEvent(getContext(), event, parameters);
            }

            FestImageView imageView = (FestImageView) v.findViewById(R.id.artist_detail_schedule_add_img);
            imageView.setImageResource(scheduledEvent.isScheduled() ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);
            TextView textView = (TextView) v.findViewById(R.id.artist_detail_schedule_add_txt);
            textView.setText(scheduledEvent.isScheduled() ? R.string.my_schedule_added : R.string.my_schedule_add);
        } else if (scheduledEvent.isScheduled()) {
            scheduledEvent.toggleScheduledEvent();

            setScheduleBtnBackground(v, scheduledEvent);

            ImageView imageView = (ImageView) v.findViewById(R.id.artist_detail_schedule_add_img);
            imageView.setImageResource(scheduledEvent.isScheduled() ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);
            TextView textView = (TextView) v.findViewById(R.id.artist_detail_schedule_add_txt);
            textView.setText(scheduledEvent.isScheduled() ? R.string.my_schedule_added : R.string.my_schedule_add);
        }
    }

    /**
     * Returns early until a data set has been bound. Otherwise it toggles the like, refreshes the
     * header with the artist's like count and the new state, and reports like or unlike analytics.
     */
    @Override
    public void onClickLike() {

        if (mData == null || mArtist == null) {
            return;
        }

        ArtistLike artistLike = new ArtistLike(mData.artist.getId());
        artistLike.toggleLike();
        refreshHeader(mArtist.getLikes(), artistLike.isLiked());

        trackArtistLike(mData.artist.getName(), artistLike.isLiked());

    }

    /**
     * Opens the map activity pinned on the event's stage, using the stage's preferred map. It
     * reads mEvent, so it works only on event pages, the only place bindHeaderData sets up the map
     * link. A stage missing from the map does nothing.
     */
    @Override
    public void onClickMap() {

        Stage stage = mData.stageMap.get(mEvent.getStageId());

        if (stage != null) {

            Intent intent = new Intent(getContext(), MapActivity.class);

            Bundle bundle = new Bundle();
            bundle.putLong("map_id", stage.getPreferredMapId());
            bundle.putString("pin_type", "STAGE");
            bundle.putLong("pin_id", stage.getId());
            intent.putExtras(bundle);

            getContext().startActivity(intent);

        }

    }

    /**
     * Shares the artist in both cases. The analytics category and name depend on whether a
     * specific event id is still set: the event's name when it is, the artist's name otherwise.
     */
    @Override
    public void onClickShare() {
        Share share = new Share();
        share.shareModel(getContext(), mArtist);

        if (mSpecificEventRequestId == NO_ID) {
            Bundle parameters = new Bundle();
            parameters.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_artist));
            parameters.putString(getString(R.string.analytics_param_key_name), mArtist.getName());
            String event = getString(R.string.analytics_event_share);
            AnalyticsManagerVersion4.trackEvent(getContext(), event, parameters);
        } else {
            Bundle parameters = new Bundle();
            parameters.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_event));
            parameters.putString(getString(R.string.analytics_param_key_name), mEvent.getName());
            String event = getString(R.string.analytics_event_share);
            AnalyticsManagerVersion4.trackEvent(getContext(), event, parameters);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sponsor item is inflated before the parent adds its own menu items.
        if (PreferencesFactory.getActiveAppPreferences().getShouldShowSponsorMenuItem()) {
            inflater.inflate(R.menu.sponsor_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Disposing before the parent's teardown ends every click subscription made in
     * bindScheduleItemData.
     */
    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Receives the loaded data set and binds it. A detached fragment or a null set, from a failed
     * artist load, leaves the page unbound.
     */
    @Override
    public void onReady(DataSet data) {

        if (getActivity() == null) {
            return;
        }

        if (data == null) {
            return;
        }

        // mData is stored before the isRemoving check, so a fragment being removed still keeps the
        // latest set without binding it.
        mData = (ArtistDetailDataSet) data;

        if (isRemoving()) {
            return;
        }

        bindData();

        // The minimum scroll height is set after binding, when the content is in place.
        setMinScrollHeight();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads the arguments, resolves the optional event and starts loading. The disposables and the
     * type filter must exist before the data set request, since load reads the filter and binding
     * adds to the disposables.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        disposables = new CompositeDisposable();

        // The type filter ids and filter type come from the keys written in newInstance.
        long[] eventTypeFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String eventFilterType = getArguments().getString("event_filter_type");
        eventTypeFilter = new EventTypeFilteringManager(eventTypeFilterIds, eventFilterType);

        // A missing artist id makes this call throw rather than returning NO_ID.
        mArtistRequestId = BundleChecker.getExtraOrThrow(ARG_OPEN_ARTIST_REQUEST, Long.class, getArguments());
        // The specific event id is read before the data set request is started, so load() sees
        // this field and mEvent already assigned.
        mSpecificEventRequestId = BundleChecker.getExtra(ARG_SPECIFIC_EVENT_REQUEST, NO_ID, getArguments());

        // An event that fails to load is dropped: the id falls back to NO_ID and the page behaves
        // as the artist page.
        if (mSpecificEventRequestId != NO_ID) {
            try {
                mEvent = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, mSpecificEventRequestId);
                // Dereferencing the result here makes a null event throw inside the try, so the
                // catch resets the id and isEventRequest stays unset.
                mEvent.getShowInfo();
                // isEventRequest is set only when loading the event succeeded.
                isEventRequest = true;
            } catch (Exception e) {
                e.printStackTrace();
                mSpecificEventRequestId = NO_ID;
            }
        }

        // With the artist id NO_ID, the host activity is finished instead of loading. The data set
        // key is "ArtistDetail" followed by the id, so artist 42 is requested as "ArtistDetail42".
        if (mArtistRequestId == NO_ID) {
            getActivity().finish();
        } else {
            ModelCore.getCore().requestDataSet(TextHelper.newBuilder("ArtistDetail").append(mArtistRequestId).toString(), this);
        }

    }

    /**
     * An existing alert for the event shows the alert-is-set text in the profile gradient color;
     * otherwise it shows the set-alert text in grey.
     */
    public void refreshAlertText(TextView textView, long eventId) {
        EventAlert alert = EventAlert.getEventAlertFromId(eventId);
        if (alert != null) {
            textView.setTextColor(getResources().getColor(R.color.profile_main_gradient_start));
            textView.setText(getString(R.string.artist_alert_is_set));
        } else {
            textView.setTextColor(Color.parseColor("#4f4f4f"));
            textView.setText(getString(R.string.artist_set_alert));
        }
    }

    /**
     * Scheduled events get a grey button: the blank drawable is multiplied by 0xff888888.
     * Unscheduled ones get the app accent color by multiply, or the current eventTypeColor by
     * SRC_ATOP when a type color applies. The color test matches the one in bindScheduleItemData.
     */
    public void setScheduleBtnBackground(View button, ScheduledEvent scheduledEvent) {

        Drawable blankBtnDrawable;

        if (scheduledEvent.isScheduled()) { // GREY
            blankBtnDrawable = getResources().getDrawable(R.drawable.prim_btn_blank);
            blankBtnDrawable.setColorFilter(0xff888888, PorterDuff.Mode.MULTIPLY);
        } else {
            blankBtnDrawable = getResources().getDrawable(R.drawable.prim_btn_blank);
            if (eventTypeColor == null || eventTypeColor.isEmpty() || PreferencesFactory.getActiveAppPreferences().hideEventTypeColor()) {
                blankBtnDrawable.setColorFilter(PreferencesFactory.getActiveAppPreferences().getAccentColor(), PorterDuff.Mode.MULTIPLY);
            } else {
                blankBtnDrawable.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
            }
        }

        Utils.setBackground(button, blankBtnDrawable);

    }

    /**
     * Always adds the schedule tab, and adds the about tab when the event or the artist has about
     * content. Both are sorted by the sort order set in preferences before the names are handed to
     * the tab setup.
     */
    public void setTabs(Artist artist) {

        ArrayList<TabDataSet> tabDataSets = new ArrayList<>();
        tabDataSets.add(new TabDataSet(1, mProfileSchedule, getSortOrder(AppPreferences.ProfileTab.ARTIST_SCHEDULE)));

        if (eventHasAboutSection(mEvent) || artistHasAboutSection(artist)) {
            tabDataSets.add(new TabDataSet(0, mProfileAbout, getSortOrder(AppPreferences.ProfileTab.ARTIST_ABOUT)));
        }

        // Sorting comes before the names are collected, so the tab names follow the preference
        // order.
        sortTabs(tabDataSets);

        ArrayList<String> tabNames = new ArrayList<>();
        for (TabDataSet t : tabDataSets) {
            tabNames.add(t.name);
        }

        setupProfileTabs(tabNames);
    }

    /**
     * Reports a like or an unlike for the named artist, depending on the new like state passed in.
     */
    public void trackArtistLike(String artistName, boolean like) {

        Bundle parameters = new Bundle();
        parameters.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_artist));
        parameters.putString(getString(R.string.analytics_param_key_name), artistName);
        String event;
        if (like) {
            event = getString(R.string.analytics_event_like);
        } else {
            event = getString(R.string.analytics_event_unlike);
        }
        AnalyticsManagerVersion4.trackEvent(getContext(), event, parameters);
    }

    /**
     * The model name "Artist" is used on both artist and event pages.
     */
    @Override
    public String getAnalyticModelName() {
        return "Artist";
    }

    /**
     * Screen views are reported by hand in bindHeaderData, with the event or artist title.
     */
    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    /**
     * No per-item processing is done; load builds the whole set at once.
     */
    @Override
    public void process(DataSet data, Object item) {
    }

    /**
     * Reload returns the given set unchanged, so it is not rebuilt from the database.
     */
    @Override
    public DataSet reload(DataSet data) {
        return data;
    }

    /**
     * Implemented by the host activity and obtained in onAttach. The String methods receive the
     * URL or handle stored in a view tag; the long methods receive the event, stage or type id
     * stored the same way.
     */
    public interface Callback {

        void onClickSoundCloud(String soundcloudUrl);

        void onClickSpotify(String spotifyUrl);

        void onClickInstagram(String instagramUrl);

        void onClickEvent(long eventId, long artistId);

        void onClickStage(long stageId);

        void onClickWebsite(String site);

        void onClickFacebook(String facebook);

        void onClickTwitter(String twitter);

        void onClickVideo(String video);

        void onClickEventType(long eventTypeId);

        void onClickMusicUrl(String musicUrl);

        void onClickParticipants(long eventId);

        void onClickReviews(long eventId);

        void onClickTickets(String ticketingUrl);

        void onClickWriteReview(long eventId);

        void onClickRegister(String registerUrl);

        void onClickCommonButton(String commonUrl, String commonButtonText, String eventName);

        void onClickDeezer(String url);

    }

    /**
     * Caches the views of one schedule row so bindScheduleItemData can fill them without searching
     * again. createScheduleView stores it as the row view's tag.
     */
    public static class ScheduleViewHolder {

        public RelativeLayout commonLayout;
        public TextView commonText;
        public View commonDivider;
        public View holderView;
        public View schedule;
        public ImageView scheduleImg;
        public TextView scheduleTxt;
        public TextView time;
        public TextView stage;
        public RelativeLayout stageLayout;
        public TextView event;
        public RelativeLayout eventLayout;
        public TextView participants;
        public ViewGroup multiLayout;
        public ViewGroup alert;
        public TextView alertText;
        public ViewGroup ticketsLayout;
        public TextView day;
        public TextView date;
        public ViewGroup eventAlertLayout;
        public TextView eventAlertText;
        public ViewGroup reviewLayout;
        public ViewGroup writeReviewLayout;
        public RatingHolder rating;
        public TextView ratingText;
        public TextView tixRemainingTxt;
        public View sideColor;
        public TextView type;
        public RelativeLayout eventTypeLayout;
        public RelativeLayout registerLayout;

        /**
         * Looks up every child once by id in the inflated artist_detail_schedule layout. The event
         * type views, register and common rows are found by their own ids in the same row.
         */
        public ScheduleViewHolder(View itemView) {
            holderView = itemView;
            schedule = itemView.findViewById(R.id.artist_detail_schedule_add_btn);
            scheduleImg = (ImageView) itemView.findViewById(R.id.artist_detail_schedule_add_img);
            scheduleTxt = (TextView) itemView.findViewById(R.id.artist_detail_schedule_add_txt);
            time = (TextView) itemView.findViewById(R.id.artist_detail_schedule_time);
            stage = (TextView) itemView.findViewById(R.id.artist_detail_schedule_event_stage);
            stageLayout = (RelativeLayout) itemView.findViewById(R.id.artist_detail_schedule_stage_container);
            event = (TextView) itemView.findViewById(R.id.artist_detail_event_details);
            eventLayout = (RelativeLayout) itemView.findViewById(R.id.artist_detail_event_details_container);
            participants = (TextView) itemView.findViewById(R.id.artist_detail_schedule_multi_participants);
            multiLayout = (ViewGroup) itemView.findViewById(R.id.artist_detail_schedule_multi_container);
            alert = (ViewGroup) itemView.findViewById(R.id.artist_detail_schedule_alert_container);
            alertText = (TextView) itemView.findViewById(R.id.artist_detail_schedule_alert_text);
            ticketsLayout = (ViewGroup) itemView.findViewById(R.id.artist_detail_schedule_tickets_container);
            day = (TextView) itemView.findViewById(R.id.artist_detail_schedule_day);
            date = (TextView) itemView.findViewById(R.id.artist_detail_schedule_date);
            eventAlertLayout = (ViewGroup) itemView.findViewById(R.id.artist_detail_schedule_alert_message_container);
            eventAlertText = (TextView) itemView.findViewById(R.id.artist_detail_schedule_alert_message_txt);
            reviewLayout = (ViewGroup) itemView.findViewById(R.id.artist_detail_schedule_reviews_container);
            writeReviewLayout = (ViewGroup) itemView.findViewById(R.id.artist_detail_schedule_write_review_container);
            rating = (RatingHolder) itemView.findViewById(R.id.artist_detail_rating);
            ratingText = (TextView) itemView.findViewById(R.id.artist_detail_reviews);
            tixRemainingTxt = (TextView) itemView.findViewById(R.id.artist_detail_schedule_tickets_remaining);
            sideColor = itemView.findViewById(R.id.event_type_side_color);
            type = (TextView) itemView.findViewById(R.id.event_list_item_type);
            eventTypeLayout = (RelativeLayout) itemView.findViewById(R.id.artist_detail_schedule_event_type_container);
            registerLayout = (RelativeLayout) itemView.findViewById(R.id.artist_detail_schedule_register_container);

            commonLayout = (RelativeLayout) itemView.findViewById(R.id.artist_detail_schedule_common_container);
            commonText = (TextView) itemView.findViewById(R.id.artist_detail_schedule_common_button_text);

            commonDivider = itemView.findViewById(R.id.common_container_divider);
        }
    }
}
