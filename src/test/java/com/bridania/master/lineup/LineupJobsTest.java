package com.bridania.master.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bridania.master.AppTestCase;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.participant.ParticipantsActivity;
import com.bridania.master.lineup.partner.PartnersActivity;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The lineup area's jobs, run from the app's start with the bundled content package. */
public class LineupJobsTest extends AppTestCase {

    @BeforeClass
    public static void rounds15() {
        System.setProperty("launch.rounds", "15");
    }

    @AfterClass
    public static void rounds() {
        System.clearProperty("launch.rounds");
    }

    /** Starts the app; onboarding is declined when this start shows it. */
    private Activity landing() throws Exception {
        return startApp() instanceof OnboardingActivity ? startAtLanding() : app.top();
    }

    private static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void lineupFromTheDrawerListsTheArtistsWithTheirLikes() throws Exception {
        assertEquals(LandingActivity.class, landing().getClass());
        act("drawer");
        Activity lineup = act("tapText:Lineup");

        assertEquals(LineupTabActivity.class, lineup.getClass());
        List<String> shown = texts(lineup);
        assertTrue(shown.toString(), shown.contains("The Lanterns"));
        assertEquals("120 likes", shown.get(shown.indexOf("The Lanterns") + 1));
        assertTrue(shown.indexOf("Brass Avenue") < shown.indexOf("The Lanterns"));
    }

    @Test
    public void lineupTabsBrowseByTimeAndRankWhatsHotByScheduleCount() throws Exception {
        landing();
        app.start(LineupTabActivity.createIntent(context(), "Lineup"));
        app.settle("lineup");
        Activity lineup = app.top();
        List<String> shown = texts(lineup);
        assertTrue(shown.toString(), shown.containsAll(List.of("Times", "Stages", "What's Hot", "Fri, July 16", "5:00 PM")));

        act("tapText:What's Hot");
        shown = texts(lineup);
        assertEquals("40 scheduled", shown.get(shown.indexOf("1. Nightjar") + 2));
        assertEquals("25 scheduled", shown.get(shown.indexOf("2. Mara Velez") + 2));
    }

    @Test
    public void artistDetailShowsTheArtistAndTakesALike() throws Exception {
        landing();
        app.start(ArtistDetailActivity.createArtistIntent(context(), 1));
        app.settle("artist");
        List<String> shown = texts(app.top());
        assertTrue(shown.toString(), shown.containsAll(List.of("The Lanterns", "120", "About", "Schedule")));

        shown = texts(act("tap:profile_like_button"));
        assertTrue(new ArtistLike(1).isLiked());
        assertTrue(shown.toString(), shown.contains("121"));
    }

    @Test
    public void performerDetailShowsBioAndUpcomingEventsAndOpensTheEvent() throws Exception {
        landing();
        app.start(TourPerformerDetailActivity.createPerformerIntent(context(), 1));
        app.settle("performer");
        List<String> shown = texts(app.top());
        assertTrue(shown.toString(), shown.containsAll(List.of("The Lanterns", "Fri, Jul 16 · 6:00pm", "River Stage",
                "Four friends from Duluth playing bright, loud guitar songs.")));

        Activity event = act("tapText:Fri, Jul 16 · 6:00pm");
        assertEquals(TourEventDetailActivity.class, event.getClass());
    }

    @Test
    public void eventDetailAddsToMyScheduleAndSetsAnAlarm() throws Exception {
        landing();
        app.start(TourEventDetailActivity.createEventIntent(context(), 1, 101));
        app.settle("event");
        Activity event = act("tap:event_detail_add_to_schedule");
        assertEquals("In my schedule", ((TextView) event.findViewById(R.id.add_to_schedule_text)).getText().toString());
        assertTrue(new ScheduledEvent(101).isScheduled());

        AlarmManager alarms = (AlarmManager) context().getSystemService(android.content.Context.ALARM_SERVICE);
        act("tap:event_detail_set_alert");
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(30);
        picker.findViewById(R.id.ok).performClick();
        app.settle("ok");

        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals("Alert is set", ((TextView) event.findViewById(R.id.event_detail_set_alert)).getText().toString());

        // The package enables schedule sharing, so my schedule is the sharing screen's own ("ME") view.
        Activity schedule = open(MyScheduleActivity.class, null);
        assertTrue(texts(schedule).toString(), texts(schedule).containsAll(List.of("ME", "The Lanterns")));
    }

    @Test
    public void eventAlertOfNoLeadTimeSchedulesNothing() throws Exception {
        landing();
        app.start(TourEventDetailActivity.createEventIntent(context(), 1, 101));
        app.settle("event");
        act("tap:event_detail_set_alert");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        app.settle("ok");

        AlarmManager alarms = (AlarmManager) context().getSystemService(android.content.Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals("Set alert", ((TextView) app.top().findViewById(R.id.event_detail_set_alert)).getText().toString());
    }

    @Test
    public void eventReviewsShowWhatTheServerHoldsAndWaitForTheEventToStart() throws Exception {
        landing();
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("fest.api.url") + "Event.svc/reviews/add").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"EventId\":101,\"AppId\":\"1\",\"Rating\":\"4\",\"ReviewTitle\":\"Great\","
                + "\"ReviewText\":\"Loud and bright.\",\"Udid\":\"d1\",\"CreatedOn\":\"1815790000\"}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());

        Activity reviews = open(EventReviewActivity.class, new Intent().putExtra(EventReviewActivity.EXTRA_EVENT_ID, 101L));
        assertTrue(texts(reviews).toString(), texts(reviews).contains("Loud and bright."));

        act("tap:event_review_write_review_container");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context().getString(R.string.artist_detail_come_back_review), message.getText().toString());
    }

    @Test
    public void stageShowsOnlyItsOwnEvents() throws Exception {
        landing();
        Intent extras = new Intent().putExtra(StageActivity.EXTRA_STAGE_ID, 1L);
        List<String> shown = texts(open(StageActivity.class, extras));
        assertTrue(shown.toString(), shown.containsAll(List.of("River Stage", "The main stage by the water.", "The Lanterns", "Nightjar")));
        assertTrue(!shown.contains("Mara Velez"));
    }

    @Test
    public void anEventsParticipantsOpenFromItsArtistPage() throws Exception {
        landing();
        app.start(ArtistDetailActivity.createEventIntent(context(), 4, 105));
        app.settle("event");
        Activity participants = act("tap:artist_detail_schedule_multi_container");

        assertEquals(ParticipantsActivity.class, participants.getClass());
        List<String> shown = texts(participants);
        assertTrue(shown.toString(), shown.containsAll(List.of("Brass Avenue", "DJ Okra")));
        assertTrue(!shown.contains("The Lanterns"));
    }

    @Test
    public void partnersListsEachPartner() throws Exception {
        landing();
        app.start(PartnersActivity.newIntent(context()));
        app.settle("partners");
        android.widget.ListView list = app.top().findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
    }
}
