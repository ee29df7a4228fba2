/*
 * Drives the app's lineup, schedule, artist, event, review, stage and partner screens under
 * Robolectric, starting each test from the app's launch and then reading what the screens show.
 * Most tests use the base class's api server with the bundled package. serveLive swaps in a second
 * FestApiServer that serves an edited copy: event 106 running now, a festival guide tab file, and
 * optionally some events moved a year back. The @After method then points the URL system
 * properties back at api. Screens are read by walking view trees depth first, so a text's position
 * in the list reflects its place on screen, and tapIn clicks an exact text inside one fragment.
 */
package com.bridania.master.lineup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.AppTestCase;
import com.bridania.master.LandingActivity;
import com.bridania.master.LaunchApp;
import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.standin.GraphServer;
import com.bridania.master.festtab.FestTabActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventViewAllActivity;
import com.bridania.master.lineup.lineup.LineupCategoryFragment;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.lineup.TourLineupFragment;
import com.bridania.master.lineup.nowplaying.NowPlayingFragment;
import com.bridania.master.lineup.participant.ParticipantsActivity;
import com.bridania.master.lineup.partner.PartnersActivity;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.lineup.schedule.v2.MyScheduleSharingFriendActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.lineup.whenwhere.WhereFragment;
import com.bridania.master.model.Event;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.sharing.standin.ParseServer;
import com.bridania.master.standin.FestApiServer;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.TimeUtils;

import com.facebook.FacebookSdk;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** The lineup area, run from the app's start with the bundled content package. */
public class LineupTest extends AppTestCase {

    /**
     * Runs once before any test in the class, so every launch in every test reads launch.rounds as
     * 15 rather than each test setting it.
     */
    @BeforeClass
    public static void rounds15() {
        System.setProperty("launch.rounds", "15");
    }

    /**
     * Cleared after the last test, so test classes run later in the same JVM do not inherit the
     * value.
     */
    @AfterClass
    public static void rounds() {
        System.clearProperty("launch.rounds");
    }

    /** The festival's own server for a test that serves a variant of the package, stopped after it. */
    private FestApiServer live;

    /**
     * JUnit makes a new instance for each test, so live is non-null only in a test that called
     * serveLive; other tests have nothing to undo.
     */
    @After
    public void backToTheBundledPackage() {
        if (live == null) return;
        // Stops the edited package's server and points all three URL properties back at the base
        // class's api server. Without this, the next test would fetch from a stopped address
        // instead of the bundled package.
        live.stop();
        System.setProperty("fest.api.url", api.getBaseUrl());
        System.setProperty("fest.accounts.url", api.getBaseUrl());
        System.setProperty("fest.files.url", api.getFilesUrl());
    }

    /**
     * Serves the bundled package with DJ Okra's set (event 106) in progress now, and a festival guide tab set
     * (listed in the package's TabActivityFiles) with a now-playing tab, a lineup of the "Live bands" category
     * and the tour lineup.
     */
    private void serveLive(long... pastEvents) throws Exception {
        // Builds the served tree in a fresh temp directory. The bundled package is edited in
        // memory and written as pkgs/1/en/package.json next to tab_activities/1/en/fest_tabs.json,
        // both in the folder/appId/language/file layout, and then the whole root is loaded into a
        // new server.
        File root = Files.createTempDirectory("live").toFile();
        JsonObject pkg = bundledPackage();
        // Taken in whole seconds, the unit of the StartTime and EndTime values changed below,
        // where 86400 is one day.
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement section : pkg.getAsJsonArray("root")) {
            JsonObject o = section.getAsJsonObject();
            // Every section with a Settings object gets TabActivityFiles naming the tab file
            // written below; the tests then reach that file through the drawer's Festival guide
            // entry.
            if (o.has("Settings")) o.getAsJsonObject("Settings").addProperty("TabActivityFiles", "fest_tabs.json");
            // A section without Events iterates a new empty array, so only event lists are touched
            // and the loop needs no separate check.
            for (JsonElement e : o.has("Events") ? o.getAsJsonArray("Events") : new com.google.gson.JsonArray()) {
                long id = e.getAsJsonObject().get("EventId").getAsLong();
                // The events asked for took place a year ago.
                for (long past : pastEvents) {
                    if (past != id) continue;
                    // Both ends move back by 365 × 86400 = 31,536,000 seconds, so the event keeps
                    // its length. An id passed in that matches no event is simply never hit.
                    e.getAsJsonObject().addProperty("StartTime", e.getAsJsonObject().get("StartTime").getAsLong() - 365 * 86400);
                    e.getAsJsonObject().addProperty("EndTime", e.getAsJsonObject().get("EndTime").getAsLong() - 365 * 86400);
                }
                // Event 106 is handled after the past-events loop, so even if 106 were passed in,
                // its times are overwritten here and it still runs now.
                if (id != 106) continue;
                // Started a day ago and ending a day ahead, so it is in progress whatever the
                // clock says. With now = 1,800,000,000 it runs from 1,799,913,600 to
                // 1,800,086,400.
                e.getAsJsonObject().addProperty("StartTime", now - 86400);
                e.getAsJsonObject().addProperty("EndTime", now + 86400);
            }
        }
        File pkgFile = new File(root, "pkgs/1/en/package.json");
        File tabs = new File(root, "tab_activities/1/en/fest_tabs.json");
        // Files.write does not create missing directories, so both parent folders are made first.
        pkgFile.getParentFile().mkdirs();
        tabs.getParentFile().mkdirs();
        Files.write(pkgFile.toPath(), pkg.toString().getBytes(StandardCharsets.UTF_8));
        // The tab file opens on tab 0, Now playing. The Live bands tab passes category_filter_ids
        // 1 as a long_array together with the include mode, and the fragment entries use the
        // classes' runtime names, so a class rename keeps them in step.
        Files.write(tabs.toPath(), ("{\"title\": \"Festival guide\", \"default_tab\": 0, \"tabs\": ["
                + "{\"name\": \"Now playing\", \"fragment\": \"" + NowPlayingFragment.class.getName() + "\", \"args\": []},"
                + "{\"name\": \"Live bands\", \"fragment\": \"" + LineupCategoryFragment.class.getName() + "\", \"args\": ["
                + "{\"type\": \"long_array\", \"key\": \"category_filter_ids\", \"value\": \"1\"},"
                + "{\"type\": \"string\", \"key\": \"category_filter_type\", \"value\": \"include\"}]},"
                + "{\"name\": \"Performers\", \"fragment\": \"" + TourLineupFragment.class.getName() + "\", \"args\": []}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The new server's URL is known only once start returns, so the three properties are set
        // last; backToTheBundledPackage restores them after the test.
        live = new FestApiServer().loadPackages(root);
        String url = live.start();
        System.setProperty("fest.api.url", url);
        System.setProperty("fest.accounts.url", url);
        System.setProperty("fest.files.url", live.getFilesUrl());
    }

    /** The texts a fragment of the screen shows. */
    private static List<String> texts(Activity a, Class<? extends Fragment> type) {
        // Finds the fragment's root view, then collects its visible texts depth first.
        return texts(view(a, type), new ArrayList<>());
    }

    private static View view(Activity a, Class<? extends Fragment> type) {
        // Only fragments added directly to the activity's support FragmentManager are searched,
        // not their child fragments. The first instance of the type wins.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        // Fails the test right here with the missing fragment's simple name.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps TEXT where the screen's fragment of the given type shows it (a tab's own list), as tapText taps a screen. */
    private Activity tapIn(Class<? extends Fragment> type, String text) throws Exception {
        // The search is limited to the fragment's own view, so the same text shown elsewhere, such
        // as a tab title or another tab's list, is not hit.
        View v = find(view(app.top(), type), text);
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        // Climbing stops at the first clickable ancestor or at a list row. A row of an AdapterView
        // with no listener of its own is clicked through the list, using the row's adapter
        // position and item id, so the list's item click listener receives it; performClick on
        // such a row would reach no listener.
        if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        // Settles before reading app.top(), so the screen the click opened is the one returned.
        app.settle(text);
        return app.top();
    }

    private static View find(View v, String text) {
        // contentEquals compares against the CharSequence as it is, so styled text matches too.
        // The whole text must match, and visibility is not checked here, unlike in texts.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // Depth first, returning the first match; a subtree with no such text gives null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Starts the app; onboarding is declined when this start shows it. */
    private Activity landing() throws Exception {
        // Onboarding appears on some starts only; when it does, startAtLanding is used to reach
        // the landing screen instead.
        return startApp() instanceof OnboardingActivity ? startAtLanding() : app.top();
    }

    private static List<String> texts(View v, List<String> out) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so a gone or invisible
        // container's texts never appear, even when its children are marked visible.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Pre-order: a view's own text comes before its children's, and siblings follow layout
        // order. This is what lets the tests compare indexOf values to mean "shown above".
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static List<String> texts(Activity a) {
        // Starts at the decor view, so the action bar, tab labels and title are collected along
        // with the content.
        return texts(a.getWindow().getDecorView(), new ArrayList<>());
    }

    @Test
    public void lineupFromTheDrawerListsTheArtistsWithTheirLikes() throws Exception {
        // landing() gets past any onboarding, so the drawer opened next belongs to the landing
        // screen.
        assertEquals(LandingActivity.class, landing().getClass());
        act("drawer");
        Activity lineup = act("tapText:Lineup");

        assertEquals(LineupTabActivity.class, lineup.getClass());
        List<String> shown = texts(lineup);
        assertTrue(shown.toString(), shown.contains("The Lanterns"));
        // The like count is the very next text after the artist's name in the walk, which places
        // it in the same row.
        assertEquals("120 likes", shown.get(shown.indexOf("The Lanterns") + 1));
        // Brass Avenue must be listed above The Lanterns.
        assertTrue(shown.indexOf("Brass Avenue") < shown.indexOf("The Lanterns"));
    }

    /** Upper-cased in Turkish, "include" has a dotted capital I; the lineup's filter modes are read all the same. */
    @Test
    public void lineupOpensOnADeviceInTurkish() throws Exception {
        // The old default is kept so the finally block can restore it even when an assertion
        // fails; this keeps later tests out of the Turkish locale.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            landing();
            act("drawer");
            Activity lineup = act("tapText:Lineup");
            assertEquals(LineupTabActivity.class, lineup.getClass());
            assertTrue(texts(lineup, LineupFragment.class).contains("The Lanterns"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void lineupFilterListsOnlyTheArtistsPlayingTheCheckedEventType() throws Exception {
        landing();
        act("drawer");
        Activity lineup = act("tapText:Lineup");
        Spinner filter = lineup.findViewById(R.id.menu_spinner);
        SpinnerAdapter types = filter.getAdapter();
        // Every event type starts checked; unchecking the concerts leaves the DJ sets.
        View concerts = types.getDropDownView(0, null, filter);
        assertTrue(texts(concerts, new ArrayList<>()).contains("Concert"));

        // Tapping the row unchecks Concert. After the settle, the lineup fragment keeps only
        // artists whose events are of a type that is still checked.
        concerts.performClick();
        app.settle("filter");
        List<String> shown = texts(lineup, LineupFragment.class);
        // DJ Okra and Pulse Theory play DJ sets and stay listed; The Lanterns and Brass Avenue
        // play concerts and must be gone.
        assertTrue(shown.toString(), shown.containsAll(List.of("DJ Okra", "Pulse Theory")));
        assertTrue(shown.toString(), !shown.contains("The Lanterns") && !shown.contains("Brass Avenue"));
    }

    @Test
    public void aDrawerRowOpensTheLineupOfTheEventTypesInItsTagUnderItsTitle() throws Exception {
        landing();
        act("drawer");
        // The drawer row labelled DJ sets opens the lineup limited to that row's event types, with
        // the row's label as the activity title.
        Activity lineup = act("tapText:DJ sets");
        assertEquals(LineupTabActivity.class, lineup.getClass());
        assertEquals("DJ sets", lineup.getTitle().toString());
        List<String> shown = texts(lineup, LineupFragment.class);
        assertTrue(shown.toString(), shown.containsAll(List.of("DJ Okra", "Pulse Theory")));
        assertTrue(shown.toString(), !shown.contains("The Lanterns") && !shown.contains("Brass Avenue"));
    }

    /** The lineup's filter loads each artist's events by id, each from its own Events row: no read of a column the row lacks. */
    @Test
    public void anEventLoadsFromItsRowReadingOnlyTheColumnsTheRowHolds() throws Exception {
        startApp();
        List<Integer> columns = new ArrayList<>();
        // Reads event 103 straight from the app database filled by the start, without going
        // through the lineup screen.
        Cursor row = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM Events WHERE EventId = ?", new String[] {"103"});
        assertTrue(row.moveToFirst());
        // Each typed getter is overridden to record the column index asked for, then reads as
        // usual.
        Event event = (Event) Event.LOADER.loadModel(new CursorWrapper(row) {
            @Override public String getString(int column) { columns.add(column); return super.getString(column); }
            @Override public long getLong(int column) { columns.add(column); return super.getLong(column); }
            @Override public int getInt(int column) { columns.add(column); return super.getInt(column); }
            @Override public double getDouble(int column) { columns.add(column); return super.getDouble(column); }
        });
        // Closed only after loadModel returns, since the wrapper reads through this cursor.
        row.close();
        assertEquals("Pulse Theory", event.getTitle());
        // Cursor.getColumnIndex gives -1 for a name the row lacks. No -1 among the recorded
        // indexes means every column the loader read exists in the Events row.
        assertFalse(columns.toString(), columns.contains(-1));
    }

    @Test
    public void festivalGuideTabsShowWhatIsPlayingNowAndTheLineupByCategory() throws Exception {
        // Serves the edited package: event 106, DJ Okra at Grove Tent, running now, and the
        // festival guide tab file listed in Settings.
        serveLive();
        landing();
        act("drawer");
        Activity guide = act("tapText:Festival guide");

        assertEquals(FestTabActivity.class, guide.getClass());
        // Now playing holds only the event in progress, so The Lanterns, whose set is not running,
        // is absent.
        List<String> now = texts(guide, NowPlayingFragment.class);
        assertTrue(now.toString(), now.containsAll(List.of("DJ Okra", "Grove Tent")));
        assertTrue(now.toString(), !now.contains("The Lanterns"));
        // The category tab's include filter on category id 1 keeps the live bands and drops the
        // DJ.
        List<String> bands = texts(guide, LineupCategoryFragment.class);
        assertTrue(bands.toString(), bands.containsAll(List.of("The Lanterns", "Mara Velez", "Nightjar")));
        assertTrue(bands.toString(), !bands.contains("DJ Okra"));
        List<String> performers = texts(guide, TourLineupFragment.class);
        assertTrue(performers.toString(), performers.containsAll(List.of("Brass Avenue", "DJ Okra")));
    }

    @Test
    public void lineupTabsBrowseByTimeAndRankWhatsHotByScheduleCount() throws Exception {
        landing();
        // Opens the lineup screen directly from its intent with a title, instead of through the
        // drawer.
        app.start(LineupTabActivity.createIntent(context(), "Lineup"));
        app.settle("lineup");
        Activity lineup = app.top();
        List<String> shown = texts(lineup);
        // The first screen shows the three tab names together with the Times tab's day header and
        // a time slot.
        assertTrue(shown.toString(), shown.containsAll(List.of("Times", "Stages", "What's Hot", "Fri, July 16", "5:00 PM")));

        act("tapText:What's Hot");
        shown = texts(lineup);
        // A ranked row shows the rank and name, then one more text, then the schedule count.
        // Counts of 40 and 25 put Nightjar first and Mara Velez second.
        assertEquals("40 scheduled", shown.get(shown.indexOf("1. Nightjar") + 2));
        assertEquals("25 scheduled", shown.get(shown.indexOf("2. Mara Velez") + 2));
    }

    @Test
    public void lineupStagesAndTypesTabsOpenTheStagesEventsAndTheTypesArtists() throws Exception {
        landing();
        act("drawer");
        act("tapText:Lineup");
        act("tapText:Stages");
        // The stage list belongs to the Stages tab's WhereFragment, so the tap is limited to that
        // fragment.
        Activity stage = tapIn(WhereFragment.class, "Grove Tent");

        assertEquals(StageActivity.class, stage.getClass());
        List<String> shown = texts(stage);
        // Only Grove Tent's events are listed; the River Stage artists are absent.
        assertTrue(shown.toString(), shown.containsAll(List.of("Grove Tent", "Mara Velez", "Pulse Theory", "Brass Avenue", "DJ Okra")));
        assertTrue(shown.toString(), !shown.contains("The Lanterns") && !shown.contains("Nightjar"));

        // Back returns to the lineup tabs, so the Types tab can be opened next.
        act("back");
        act("tapText:Types");
        // The singular "DJ set" is the type's row in the Types tab, not the drawer's "DJ sets"
        // entry.
        Activity type = act("tapText:DJ set");
        assertEquals(EventTypeListActivity.class, type.getClass());
        assertEquals("DJ set", type.getTitle().toString());
        shown = texts(type);
        assertTrue(shown.toString(), shown.containsAll(List.of("Pulse Theory", "DJ Okra")));
        assertTrue(shown.toString(), !shown.contains("The Lanterns") && !shown.contains("Mara Velez"));
    }

    @Test
    public void artistPageShowsTheBioSharesTheArtistAndThePerformerPageViewsAllItsEvents() throws Exception {
        // Event 105, moved a year back, becomes the past event on DJ Okra's performer page later
        // in this test.
        serveLive(105);
        landing();
        act("drawer");
        act("tapText:Lineup");
        Activity artist = act("tapText:The Lanterns");
        assertEquals(ArtistDetailActivity.class, artist.getClass());
        WebView bio = artist.findViewById(R.id.artist_detail_about_webview_s);
        // The bio is loaded into the WebView as data, so it is read from the shadow's last
        // loadDataWithBaseURL call rather than from view texts.
        assertTrue(shadowOf(bio).getLastLoadDataWithBaseURL().data.contains("Four friends from Duluth"));

        // Chooses the menu item whose label is the share_using string.
        app.act("menu:" + context().getString(R.string.share_using));
        // peekNextStartedActivity reads the started intent without taking it off the shadow's
        // queue.
        Intent chooser = shadowOf(artist).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("The Lanterns", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The Lanterns at Riverside Sound Festival https://riverside-sound.example/artists/1", send.getStringExtra(Intent.EXTRA_TEXT));
        app.settle("share");

        // DJ Okra plays tonight and played with Brass Avenue (event 105) a year ago.
        act("back");
        // The second back leaves the lineup for the landing screen, whose drawer leads to the
        // festival guide.
        act("back");
        act("drawer");
        act("tapText:Festival guide");
        act("tapText:Performers");
        // The performer list is the Performers tab's own list, so the tap is limited to
        // TourLineupFragment.
        Activity performer = tapIn(TourLineupFragment.class, "DJ Okra");
        assertEquals(TourPerformerDetailActivity.class, performer.getClass());
        TextView viewAll = performer.findViewById(R.id.performer_detail_view_all);
        assertEquals("View all", viewAll.getText().toString());
        // View all opens the performer's events split into an upcoming container and a past
        // container.
        Activity all = act("tap:performer_detail_view_all");

        assertEquals(TourEventViewAllActivity.class, all.getClass());
        List<String> upcoming = texts(all.findViewById(R.id.upcoming_container), new ArrayList<>());
        List<String> past = texts(all.findViewById(R.id.past_container), new ArrayList<>());
        // Tonight's event 106 is upcoming and has DJ Okra alone; Brass Avenue played only in the
        // year-old event 105.
        assertTrue(upcoming.toString(), upcoming.containsAll(List.of("Upcoming events", "DJ Okra", "Grove Tent")) && !upcoming.contains("Brass Avenue"));
        assertTrue(past.toString(), past.containsAll(List.of("Past events", "Brass Avenue", "Grove Tent")));
        // Exactly one past event, 105, is in the past list's adapter.
        assertEquals(1, ((RecyclerView) all.findViewById(R.id.past_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void anArtistsEventOutsideTheScheduleDaysShowsItsWeekdayOnceAndItsDate() throws Exception {
        // DJ Okra's set began yesterday, outside the festival's days.
        serveLive();
        // Taken in TimeUtils.SERVER_TIMEZONE, so the day and date match the app's own days even
        // when the machine's zone differs.
        ZonedDateTime yesterday = ZonedDateTime.now(TimeUtils.SERVER_TIMEZONE.toZoneId()).minusDays(1);
        // Locale.US gives the English weekday name, matching the text the app shows.
        String weekday = yesterday.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
        landing();
        app.start(ArtistDetailActivity.createArtistIntent(context(), 6));
        app.settle("artist");
        List<String> shown = texts(act("tapText:Schedule"));
        // The weekday appears upper-cased next to its month-day date, and never in mixed case, so
        // it is shown only once.
        assertTrue(shown.toString(), shown.containsAll(List.of(weekday.toUpperCase(Locale.US),
                DateTimeFormatter.ofPattern("MMM d", Locale.US).format(yesterday))) && !shown.contains(weekday));
    }

    @Test
    public void myScheduleListsEachDaysEventsUnderItsDayAndDropsARemovedOne() throws Exception {
        landing();
        // Toggling an event that is not scheduled adds it. Events 101 and 104 fall on two
        // different festival days.
        new ScheduledEvent(101).toggleScheduledEvent();
        new ScheduledEvent(104).toggleScheduledEvent();
        act("drawer");
        Activity schedule = act("tapText:My schedule");
        List<String> shown = texts(schedule);
        // Each day header must come before its events, in the order Friday, The Lanterns,
        // Saturday, Nightjar.
        int friday = shown.indexOf("Fri, July 16"), saturday = shown.indexOf("Sat, July 17");
        assertTrue(shown.toString(), friday >= 0 && friday < shown.indexOf("The Lanterns"));
        assertTrue(shown.toString(), shown.indexOf("The Lanterns") < saturday && saturday < shown.indexOf("Nightjar"));

        // The Lanterns' set opens on the artist page, whose schedule button takes it off my schedule.
        act("tapText:The Lanterns");
        // The event is already scheduled, so this button removes it.
        act("tap:artist_detail_schedule_add_btn");
        shown = texts(act("back"));
        // With its only event gone, the Friday header disappears as well.
        assertTrue(shown.toString(), !shown.contains("The Lanterns") && !shown.contains("Fri, July 16"));
        assertTrue(shown.toString(), shown.containsAll(List.of("Sat, July 17", "Nightjar")));
        // The removal is kept in the stored schedule, not only on screen.
        assertFalse(new ScheduledEvent(101).isScheduled());
    }

    @Test
    public void artistDetailShowsTheArtistAndTakesALike() throws Exception {
        landing();
        app.start(ArtistDetailActivity.createArtistIntent(context(), 1));
        app.settle("artist");
        List<String> shown = texts(app.top());
        assertTrue(shown.toString(), shown.containsAll(List.of("The Lanterns", "120", "About", "Schedule")));

        // Liking raises the shown count from 120 to 121 and stores the like for artist 1.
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
        // The event's day, time and stage appear in the performer's upcoming events along with the
        // bio.
        assertTrue(shown.toString(), shown.containsAll(List.of("The Lanterns", "Fri, Jul 16 · 6:00pm", "River Stage",
                "Four friends from Duluth playing bright, loud guitar songs.")));

        // Tapping the event's date text opens that event's detail screen.
        Activity event = act("tapText:Fri, Jul 16 · 6:00pm");
        assertEquals(TourEventDetailActivity.class, event.getClass());
    }

    @Test
    public void eventDetailAddsToMyScheduleAndSetsAnAlarm() throws Exception {
        landing();
        app.start(TourEventDetailActivity.createEventIntent(context(), 1, 101));
        app.settle("event");
        // Event 101 is not scheduled at first, so this tap adds it and changes the button's label.
        Activity event = act("tap:event_detail_add_to_schedule");
        assertEquals("In my schedule", ((TextView) event.findViewById(R.id.add_to_schedule_text)).getText().toString());
        assertTrue(new ScheduledEvent(101).isScheduled());

        AlarmManager alarms = (AlarmManager) context().getSystemService(android.content.Context.ALARM_SERVICE);
        act("tap:event_detail_set_alert");
        // The time picker is the latest dialog; setting its minute to 30 gives the alert a lead
        // time before OK is pressed.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(30);
        picker.findViewById(R.id.ok).performClick();
        app.settle("ok");

        // An alarm is now registered with the AlarmManager shadow.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals("Alert is set", ((TextView) event.findViewById(R.id.event_detail_set_alert)).getText().toString());

        // The package enables schedule sharing, so my schedule is the sharing screen's own ("ME") view.
        Activity schedule = open(MyScheduleActivity.class, null);
        // The event just added appears under the ME view.
        assertTrue(texts(schedule).toString(), texts(schedule).containsAll(List.of("ME", "The Lanterns")));
    }

    @Test
    public void eventAlertOfNoLeadTimeSchedulesNothing() throws Exception {
        landing();
        app.start(TourEventDetailActivity.createEventIntent(context(), 1, 101));
        app.settle("event");
        act("tap:event_detail_set_alert");
        // Presses OK with the picker left as it opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        app.settle("ok");

        AlarmManager alarms = (AlarmManager) context().getSystemService(android.content.Context.ALARM_SERVICE);
        // No alarm is registered, and the label keeps its unset text.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals("Set alert", ((TextView) app.top().findViewById(R.id.event_detail_set_alert)).getText().toString());
    }

    @Test
    public void eventReviewsShowWhatTheServerHoldsAndWaitForTheEventToStart() throws Exception {
        landing();
        // Posts straight to the server's reviews/add endpoint at fest.api.url, so the screen can
        // only show the review by reading it back from the server.
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("fest.api.url") + "Event.svc/reviews/add").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"EventId\":101,\"AppId\":\"1\",\"Rating\":\"4\",\"ReviewTitle\":\"Great\","
                + "\"ReviewText\":\"Loud and bright.\",\"Udid\":\"d1\",\"CreatedOn\":\"1815790000\"}").getBytes(StandardCharsets.UTF_8));
        // A 200 confirms the server took the review before the screen is opened.
        assertEquals(200, post.getResponseCode());

        // The event id extra is passed as a long.
        Activity reviews = open(EventReviewActivity.class, new Intent().putExtra(EventReviewActivity.EXTRA_EVENT_ID, 101L));
        assertTrue(texts(reviews).toString(), texts(reviews).contains("Loud and bright."));

        // Event 101 has not started in the bundled package, so asking to write a review only shows
        // the come-back message.
        act("tap:event_review_write_review_container");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context().getString(R.string.artist_detail_come_back_review), message.getText().toString());
    }

    @Test
    public void aReviewOfAStartedEventWrittenInTheDialogReachesTheServerAndIsListed() throws Exception {
        // Event 106 runs now in the served package, so a review of it can be written.
        serveLive();
        landing();
        Intent extras = new Intent().putExtra(EventReviewActivity.EXTRA_EVENT_ID, 106L);
        open(EventReviewActivity.class, extras);
        // The screen and its review dialog keep their event when they are made again, as after a rotation.
        app.top().recreate();
        app.settle("rotate");
        // The recreated screen still shows event 106's artist.
        assertTrue(texts(app.top()).toString(), texts(app.top()).contains("DJ Okra"));
        act("tap:event_review_write_review_container");
        // Recreating with the dialog open checks that the dialog also comes back tied to the same
        // event.
        app.top().recreate();
        app.settle("rotate");
        Dialog review = ShadowDialog.getLatestDialog();
        // Picks four stars, enters text, then submits.
        review.findViewById(R.id.rate4).performClick();
        ((EditText) review.findViewById(R.id.write_review)).setText("Best set of the night.");
        review.findViewById(R.id.rating_submit).performClick();
        app.settle("submit");

        // Reopening reads the reviews again, so the new review must have reached the server to be
        // listed.
        List<String> shown = texts(open(EventReviewActivity.class, extras));
        assertTrue(shown.toString(), shown.contains("Best set of the night."));
    }

    /** Android's own https handler, which its java.net.URL uses; it is in Robolectric's Android jar. */
    @Test
    public void aFriendsSharedScheduleOpensFromMyScheduleWithTheFriendsEvents() throws Exception {
        // The default socket factory is saved for the finally block; both servers close at the end
        // of the try.
        SSLSocketFactory tls = HttpsURLConnection.getDefaultSSLSocketFactory();
        try (GraphServer graph = new GraphServer(); ParseServer parse = new ParseServer("rsf-sharing")) {
            // My Facebook friend Ada shares her schedule through Parse.
            graph.addUser(LaunchApp.FACEBOOK_USER, "Me", LaunchApp.FACEBOOK_TOKEN);
            // Ada gets no token, since only the app's own user signs in.
            graph.addUser("2002", "Ada Quill", null);
            graph.befriend(LaunchApp.FACEBOOK_USER, "2002");
            // Ada's schedule holds events 103 and 106, so her screen should show Pulse Theory and
            // DJ Okra but not The Lanterns.
            parse.add("Schedule", "{\"facebook_id\":\"2002\",\"event_ids\":[103,106]}");
            // The SDK's Graph address names the stand-in through the SDK's own domain setting. Its https
            // connections are Android's (the JDK's refuses the SDK's chunked GET), trusting the stand-in.
            FacebookSdk.setFacebookDomain(graph.domain());
            // Only https gets Android's handler; returning null leaves every other protocol to the
            // JDK's default. The JDK accepts this factory once per JVM, and it stays in place for
            // the rest of the run.
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? LaunchApp.androidHttps() : null);
            // Client sockets now trust the Graph server's certificate through its own client
            // context.
            HttpsURLConnection.setDefaultSSLSocketFactory(graph.clientContext().getSocketFactory());
            // The app sets Parse up in its first run once the package offers schedule sharing.
            System.setProperty("fest.parse.url", parse.url());
            landing();

            act("drawer");
            Activity schedule = act("tapText:My schedule");
            ((Spinner) schedule.findViewById(R.id.menu_spinner)).setSelection(1);
            // Spinner entry 1 is the friends view; the settle lets the view switch.
            app.settle("friends");
            // Signed out, the friends' view asks for a Facebook login: Settings starts it and closes once I sign in.
            act("tap:my_schedule_fb_button");
            // The Facebook login flow ends back on the same schedule screen.
            assertEquals(schedule, act("facebook"));
            // Turning sharing on lists the friends who share, so Ada's row can be tapped.
            act("tap:share_schedule_toggle");
            Activity friend = act("tapText:Ada Quill");

            assertEquals(MyScheduleSharingFriendActivity.class, friend.getClass());
            List<String> shown = texts(friend);
            assertTrue(shown.toString(), shown.containsAll(List.of("Ada Quill", "Pulse Theory", "DJ Okra")));
            assertTrue(shown.toString(), !shown.contains("The Lanterns"));
        } finally {
            // Restores the Parse property, the socket factory and the SDK domain, so later tests
            // see the defaults.
            System.clearProperty("fest.parse.url");
            HttpsURLConnection.setDefaultSSLSocketFactory(tls);
            FacebookSdk.setFacebookDomain("facebook.com");
        }
    }

    @Test
    public void stageShowsOnlyItsOwnEvents() throws Exception {
        landing();
        Intent extras = new Intent().putExtra(StageActivity.EXTRA_STAGE_ID, 1L);
        // Stage 1 is River Stage, with its description and only its own events.
        List<String> shown = texts(open(StageActivity.class, extras));
        assertTrue(shown.toString(), shown.containsAll(List.of("River Stage", "The main stage by the water.", "The Lanterns", "Nightjar")));
        assertTrue(!shown.contains("Mara Velez"));
    }

    @Test
    public void anEventsParticipantsOpenFromItsArtistPage() throws Exception {
        landing();
        // Opens artist 4's page on event 105, an event with several performers.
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
        // The package holds two partners, one adapter row each.
        assertEquals(2, list.getAdapter().getCount());
    }
}
