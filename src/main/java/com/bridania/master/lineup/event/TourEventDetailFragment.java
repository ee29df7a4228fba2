/*
 * Shows one event's detail screen: title, start time, stage with map directions, ticket status,
 * description, a participant grid and action buttons. newInstance packs an artist id, an event id
 * and an event-type filter into arguments. onViewCreated reads them back and loads the Event (and
 * the Artist when an artist id is given) from ModelCore, finishing the activity if a requested
 * event fails to load. It then fills each view, or hides it when its data is missing or the event
 * has already started. refreshAlertText is shared with AlertSetCallback so the alert button's
 * label follows the stored alert.
 */
package com.bridania.master.lineup.event;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.DescriptionDialogFragment;
import com.bridania.master.lineup.artist.ArtistDetailDataSet;
import com.bridania.master.lineup.artist.TourPerformerAdapter;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.share.Share;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestLinearLayout;
import com.bridania.master.view.FestTextView;
import com.bridania.master.web.WebActivity;

import app.broadcast.TextHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class TourEventDetailFragment extends BaseFragment {

    public static final String TAG = TourEventDetailFragment.class.getSimpleName();
    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    public static final String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";
    public static final String EXTRA_SPECIFIC_EVENT_REQUEST = "SHOW_SPECIFIC_EVENT";
    /**
     * Sentinel -1 compared against both argument ids to tell whether that id was requested.
     */
    public final long NO_ID = -1;

    public ArtistDetailDataSet mData;
    public long mArtistRequestId = NO_ID;
    public long mSpecificEventRequestId = NO_ID;
    /**
     * Loaded only on an artist request; AlertClickListener reads it together with mEvent when
     * setting an alert.
     */
    public Artist mArtist;
    public Event mEvent;
    public EventTypeFilteringManager filteringManager;
    public boolean isEventRequest;
    /**
     * Created in onViewCreated and disposed in onDestroy.
     */
    public CompositeDisposable disposables;

    /**
     * Pass NO_ID (-1) for an id that is not requested. The two filter keys are plain literals and
     * must match the ones onViewCreated reads.
     */
    public static TourEventDetailFragment newInstance(long requestId, long eventId, long[] eventTypeIds, String eventTypeFilter) {
        TourEventDetailFragment f = new TourEventDetailFragment();

        Bundle args = new Bundle();
        args.putLong(EXTRA_OPEN_ARTIST_REQUEST, requestId);
        args.putLong(EXTRA_SPECIFIC_EVENT_REQUEST, eventId);
        args.putLongArray("event_type_filter_ids", eventTypeIds);
        args.putString("event_filter_type", eventTypeFilter);
        f.setArguments(args);

        return f;
    }

    /**
     * The user's current time is converted to festival time so both sides use the same clock. The
     * comparison is strict: when the current time equals the start, the result is false, so an
     * event starting right now still counts as upcoming.
     */
    public boolean hasEventHappened(long event_start) {
        long current_time = TimeUtils.getCurrentUserTimeAsFestivalTime();

        if (current_time > event_start) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.share_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tour_event_detail, container, false);
    }

    @Override
    public void onDestroy() {
        // Disposes the container created in onViewCreated, clearing any subscriptions added to it.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();

        // The share item logs an analytics event with the event category and title, then hands
        // mEvent to Share; returning true marks the item consumed, and other items fall through to
        // super.
        if (menuId == R.id.menu_share) {

            Bundle analyticsParams = new Bundle();
            analyticsParams.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_event));
            analyticsParams.putString(getString(R.string.analytics_param_key_name), mEvent.getTitle());
            AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_share), analyticsParams);

            Share share = new Share();
            share.shareModel(getContext(), mEvent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mEvent is null when loading failed and the activity is being finished, so tracking is
        // skipped then; otherwise the screen view is logged by hand with the event title.
        if (mEvent != null) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_event_detail), mEvent.getTitle());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        disposables = new CompositeDisposable();
        setTitle("");
        setHasOptionsMenu(true);

        // newInstance always stores both ids, with NO_ID marking one that was not requested.
        mArtistRequestId = getArguments().getLong(EXTRA_OPEN_ARTIST_REQUEST);
        mSpecificEventRequestId = getArguments().getLong(EXTRA_SPECIFIC_EVENT_REQUEST);

        long[] eventTypeIds = getArguments().getLongArray("event_type_filter_ids");
        String eventTypeFilterType = getArguments().getString("event_filter_type");

        // Kept to hand the same filter on to the performer screen opened from the participant
        // grid.
        filteringManager = new EventTypeFilteringManager(eventTypeIds, eventTypeFilterType);

        FestTextView eventTitle = (FestTextView) view.findViewById(R.id.event_name);
        TextView eventStartTime = (TextView) view.findViewById(R.id.event_start_time);
        TextView eventStage = (TextView) view.findViewById(R.id.event_stage);
        TextView alertText = (TextView) view.findViewById(R.id.event_alert);
        FestButton attendingButton = (FestButton) view.findViewById(R.id.event_detail_attending);

        FestLinearLayout addToScheduleLayout = (FestLinearLayout) view.findViewById(R.id.event_detail_add_to_schedule);
        FestImageView addedToScheduleIcon = (FestImageView) view.findViewById(R.id.added_to_schedule_ic);
        FestTextView addToScheduleText = (FestTextView) view.findViewById(R.id.add_to_schedule_text);
        FestButton alertButton = (FestButton) view.findViewById(R.id.event_detail_set_alert);
        Button getDirections = (FestButton) view.findViewById(R.id.event_detail_get_directions);
        LinearLayout alertLayout = (LinearLayout) view.findViewById(R.id.alert_layout);
        LinearLayout descriptionLayout = (LinearLayout) view.findViewById(R.id.tour_detail_description);
        TextView descriptionBody = (TextView) view.findViewById(R.id.tour_detail_description_body);
        LinearLayout participantsGrid = (LinearLayout) view.findViewById(R.id.participants_grid_view);
        RelativeLayout moreInfoLayout = (RelativeLayout) view.findViewById(R.id.tour_detail_tickets_layout);
        LinearLayout moreInfoButton = (LinearLayout) view.findViewById(R.id.tour_detail_tickets_button);

        final FestButton readMoreButton = (FestButton) view.findViewById(R.id.event_detail_read_more);

        // Setup the Toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // The toolbar becomes the activity's action bar; ab can be null, so the up-arrow flags are
        // set only when it exists.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        // Artist request: the event is loaded by the event id and the artist by the artist id.
        if (mArtistRequestId != NO_ID) {

            try {
                mEvent = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, mSpecificEventRequestId);
                mArtist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, mArtistRequestId);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure mEvent may still be null, and the screen is then closed below.
                mArtistRequestId = NO_ID;
            }

            isEventRequest = true;
            // With no event nothing can be shown, so the hosting activity is finished and the rest
            // of setup is skipped.
            if (mEvent == null) {
                getActivity().finish();
                return;
            }
        }

        // This runs after the artist branch too, loading the event by its id again. A failure
        // resets the id to NO_ID, and that changes the id refreshAlertText receives below.
        if (mSpecificEventRequestId != NO_ID) {
            try {
                mEvent = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, mSpecificEventRequestId);
            } catch (Exception e) {
                e.printStackTrace();
                mSpecificEventRequestId = NO_ID;
            }

            isEventRequest = true;
            if (mEvent == null) {
                getActivity().finish();
                return;
            }
        }

        // The attend button appears only when the event has a registration URL and has not
        // started. A click logs analytics and opens WebActivity with the attending title and that
        // URL as extras.
        if(!TextUtils.isEmpty(mEvent.getRegistrationUrl()) && !hasEventHappened(mEvent.getStart())) {
            attendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle analyticsParams = new Bundle();
                    analyticsParams.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_event));
                    analyticsParams.putString(getString(R.string.analytics_param_key_name), mEvent.getTitle());
                    AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_attending), analyticsParams);

                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("title_string", getString(R.string.tour_event_attending));
                    intent.putExtra("webview_url", mEvent.getRegistrationUrl());

                    v.getContext().startActivity(intent);
                }
            });
        }else{
            attendingButton.setVisibility(View.GONE);
        }

        // When My Schedule is on, the label and icon first show whether the event is already
        // scheduled, and each click toggles it.
        final boolean isMyScheduleEnabled = PreferencesFactory.getActiveAppPreferences().getMyScheduleEnabled();
        if (isMyScheduleEnabled){
            final ScheduledEvent scheduledEvent = new ScheduledEvent(mEvent.getId());
            //Check if Event is already Scheduled
            if(scheduledEvent.isScheduled()) {
                addToScheduleText.setText(R.string.my_schedule_added);
                addedToScheduleIcon.setVisibility(View.VISIBLE);
            }

            addToScheduleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The state is read before toggling, so a scheduled event switches to the add
                    // label and hides the icon, and an unscheduled one switches to the added label
                    // and shows it. The label therefore always matches the new state.
                    if(scheduledEvent.isScheduled()) {
                        scheduledEvent.toggleScheduledEvent();
                        addToScheduleText.setText(R.string.my_schedule_add);
                        addedToScheduleIcon.setVisibility(View.GONE);
                    } else {
                        scheduledEvent.toggleScheduledEvent();
                        addToScheduleText.setText(R.string.my_schedule_added);
                        addedToScheduleIcon.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else{
            addToScheduleLayout.setVisibility(View.GONE);
        }

        // The listener carries this fragment and this button, so AlertSetCallback can refresh that
        // button once Alert reports the alert set. The call below sets the first label from any
        // stored alert.
        alertButton.setOnClickListener(new AlertClickListener(this, alertButton));
        refreshAlertText(alertButton, mSpecificEventRequestId);

        String day = Utils.getAbbrDayOfWeek(mEvent.getStart());
        String date = Utils.getDateFormat(mEvent.getStart());
        boolean is_24_hr_time = PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled();
        boolean is_tbd_enabled = PreferencesFactory.getActiveAppPreferences().isTbdEventsEnabled();
        // TBD overrides both clock modes: with TBD events enabled the time is "TBD". Otherwise
        // 24-hour mode uses Utils.getHhMm, and 12-hour mode uses getHhMmXMNoSpace in lower case.
        String time = is_24_hr_time ? is_tbd_enabled ? "TBD" : Utils.getHhMm(mEvent.getStart()) : is_tbd_enabled ? "TBD" : Utils.getHhMmXMNoSpace(mEvent.getStart()).toLowerCase();

        // Joins day, a comma, the date, a middle dot and the time; with TBD enabled, for example,
        // the string ends in " · TBD".
        String eventStartDate = day + ", " + date + " \u00B7 " + time;

        eventTitle.setText(mEvent.getTitle());
        eventStartTime.setText(eventStartDate);

        // show show stage and get directions button
        try {
            // A failed stage lookup is only logged, and a null stage changes nothing; in both
            // cases the stage text and directions button stay as inflated.
            final Stage stage = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, mEvent.getStageId());
            if (null != stage) {
                eventStage.setText(stage.getName());
                final double latitude = stage.getLatitude();
                final double longitude = stage.getLongitude();
                // A coordinate of exactly 0.0 on either axis counts as no location. The directions
                // button is then hidden, and the alert button gets full width with layout weight
                // 2.
                if (latitude == 0.0 || longitude == 0.0) {
                    getDirections.setVisibility(View.GONE);
                    alertButton.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            2));
                } else {
                    getDirections.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle analyticsParams = new Bundle();
                            analyticsParams.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_event));
                            analyticsParams.putString(getString(R.string.analytics_param_key_name), mEvent.getTitle());
                            AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_directions), analyticsParams);

                            // Builds a geo URI that uses the stage name as its label and opens it
                            // with ACTION_VIEW. For example, latitude 1.5, longitude 2.5 and stage
                            // Main give geo:1.5,2.5?q=1.5,2.5(Main).
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TextHelper.newBuilder("geo:").append(latitude).append(",").append(longitude).append("?q=").append(latitude).append(",").append(longitude).append("(").append(stage.getName()).append(")").toString()));
                            startActivity(intent);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The ticket status shows only for an event that has not started and has a non-empty
        // status; otherwise the whole alert row is hidden.
        if (!hasEventHappened(mEvent.getStart()) && mEvent.getTicketStatus() != null && !mEvent.getTicketStatus().isEmpty()) {
            alertText.setText(mEvent.getTicketStatus());
        }else{
            alertLayout.setVisibility(View.GONE);
        }

        if (mEvent.getShowInfo() != null && !mEvent.getShowInfo().isEmpty()) {
            // Removes every HTML tag except a and /a, so links survive. The lookahead keeps "<a
            // href=...>" and "</a>" because "a" is followed by ">" or whitespace; "<b>", "<br/>"
            // and "<abbr>" fail that test and are stripped.
            String eventDesc = mEvent.getShowInfo().replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)","");
            Spanned spannedMessage = Html.fromHtml(eventDesc);
            final TextView descriptionText = descriptionBody;
            descriptionText.setText(spannedMessage);
            // Makes the kept links clickable.
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());

            final FestButton readMore = readMoreButton;

            ViewTreeObserver vto = descriptionText.getViewTreeObserver();
            // The line count is known only after layout, so truncation waits for the first global
            // layout. The listener unregisters itself first, which stops the setText calls below
            // from triggering it again.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    descriptionText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Past five lines, the text is cut at the end of the fifth line
                    // (getLineEnd(4), zero-based). It is then rebuilt from the same stripped HTML
                    // so links keep their spans, made three characters shorter and ended with
                    // "...". For example, an end offset of 200 keeps 197 characters plus the
                    // ellipsis, and Read more becomes visible.
                    if (descriptionText.getLineCount() > 5) {
                        String text;

                        int lineEndIndex = descriptionText.getLayout().getLineEnd(4);
                        text = descriptionText.getText().subSequence(0, lineEndIndex).toString();
                        descriptionText.setText(text);
                        int startIndex = text.length()-3;
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(Html.fromHtml(mEvent.getShowInfo().replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)","")).subSequence(0, startIndex));
                        spannableStringBuilder.append("...");
                        descriptionText.setText(spannableStringBuilder);
                        readMore.setVisibility(View.VISIBLE);
                    }
                }
            });
        }else{
            descriptionLayout.setVisibility(View.GONE);
        }

        // Participants come from the app database; selected categories come from the user
        // database.
        final Database appDatabase = DatabaseFactory.getAppDatabase();

        //if schedule tracking is enabled, I need a category Ids list that includes my checked categories
        List<Artist> participants;

        // With schedule tracking on, participants are limited to the user's selected categories,
        // passed as a string that Utils builds from the id list. Otherwise all of the event's
        // participants load.
        if(PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            participants = ModelQueries.getParticipantsCategorized(appDatabase, mEvent.getId(),
                    Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
        }else{
            participants = Event.LOADER.getParticipants(appDatabase, mEvent.getId());
        }

        // The grid is hidden when the list is null or empty, or when the event is not
        // multi-artist.
        if(participants == null || !mEvent.isMultiArtist() || participants.size() <= 0) {
            participantsGrid.setVisibility(View.GONE);
        }else{
            RecyclerView participantsRecycler = (RecyclerView) view.findViewById(R.id.participants_recycler);
            TourPerformerAdapter.OnClickPerformerListener onClickPerformerListener = new TourPerformerAdapter.OnClickPerformerListener() {
                @Override
                public void onClickPerformer(long performerId) {
                    // Opens the performer's detail with the same event-type filter this screen
                    // received.
                    final Intent intent = TourPerformerDetailActivity.createPerformerIntent(getActivity(), performerId, filteringManager.getEventTypeIds(), filteringManager.getEventFilterType());
                    startActivity(intent);
                }
            };

            TourPerformerAdapter adapter = new TourPerformerAdapter(getContext(), participants, false);
            adapter.setOnClickPerformerListener(onClickPerformerListener);

            participantsRecycler.setHasFixedSize(false);
            // Two-column grid, with 10dp item spacing converted to pixels.
            participantsRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
            participantsRecycler.addItemDecoration(new TourPerformerAdapter.GridSpacingItemDecoration(Utils.getPixelsForDp(getResources(), 10), false)); // item spacing
            participantsRecycler.setNestedScrollingEnabled(false);
            participantsRecycler.setAdapter(adapter); // set the adapter
        }

        //More Info Button
        if (!hasEventHappened(mEvent.getStart()) && mEvent.getTicketingUrl() != null && !mEvent.getTicketingUrl().isEmpty()) {
            // Wired only for an event that has not started and has a ticketing URL. A click logs a
            // buy-tickets analytics event and opens WebActivity with the get-tickets title and
            // that URL.
            moreInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String button_title = getResources().getString(R.string.get_tickets_text);

                    Bundle analyticsParams = new Bundle();
                    analyticsParams.putString(v.getContext().getString(R.string.analytics_param_key_category), v.getContext().getString(R.string.analytics_param_value_event));
                    analyticsParams.putString(v.getContext().getString(R.string.analytics_param_key_name), mEvent.getTitle());
                    AnalyticsManagerVersion4.trackEvent(getContext(), v.getContext().getString(R.string.analytics_event_buytickets), analyticsParams);

                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("title_string", button_title);
                    intent.putExtra("webview_url", mEvent.getTicketingUrl());

                    v.getContext().startActivity(intent);
                }
            });
        }else{
            moreInfoLayout.setVisibility(View.GONE);
        }

        // Opens DescriptionDialogFragment with the title and the original, unstripped show info,
        // using a fragment transaction with the open transition.
        readMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                DialogFragment dialog = DescriptionDialogFragment.newInstance(mEvent.getTitle(), mEvent.getShowInfo());
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                dialog.show(transaction, DescriptionDialogFragment.TAG);

            }
        });
    }

    /**
     * Labels the view by whether EventAlert holds an alert for eventId: the tour_alert_is_set text
     * with the set background, otherwise tour_set_alert with the selector background. It is called
     * during view setup with the requested event id, and again from AlertSetCallback with the id
     * Alert reports.
     */
    public void refreshAlertText(TextView alertText, long eventId) {
        if (EventAlert.getEventAlertFromId(eventId) != null) {
            alertText.setText(getString(R.string.tour_alert_is_set));
            alertText.setBackgroundResource(R.drawable.rectangle_alert_set);
        } else {
            alertText.setText(getString(R.string.tour_set_alert));
            alertText.setBackgroundResource(R.drawable.rectangle_selector);
        }
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }
}
