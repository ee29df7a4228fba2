package com.bridania.master.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppTestCase;
import com.bridania.master.LandingActivity;
import com.bridania.master.LaunchApp;
import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.maplist.MapListActivity;
import com.bridania.master.map.multilevel.MultiLevelMapFragment;
import com.bridania.master.map.parking.ParkingMapFragment;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.parking.ParkingDetailActivity;
import com.bridania.master.parking.ParkingListActivity;
import com.bridania.master.standin.FestApiServer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.maps.StandInMap;

/** The festival map, map list and search, filters, saved pins and parking. */
public class MapTest extends AppTestCase {

    /**
     * The tests expect pins of the bundled package at these two points; markerAt matches within
     * 1e-6 degrees, so the values must agree to about six decimals.
     */
    private static final LatLng RIVER_STAGE = new LatLng(41.8705, -87.6195);
    private static final LatLng BEAN_THERE = new LatLng(41.8696, -87.6189);

    /** Opens a drawer entry from the landing screen; returns the map fragment when a map opens. */
    private BaseFestMapFragment openFromMenu(String menuId) throws Exception {
        // The onboarding shows on the first start of the test process only
        startApp();
        // The first load of the package takes longer on a busy machine
        for (int i = 0; i < 10 && !(app.top() instanceof OnboardingActivity || app.top() instanceof LandingActivity); i++) {
            // Each settle gives the start more time; after ten rounds the assertEquals below fails
            // instead of the loop waiting forever.
            app.settle("start");
        }
        // The skip buttons in the order the pages show, each tap moving one page on; the check
        // before each tap lets a start that goes straight to the landing screen tap none.
        for (String skip : new String[] {"location_disable_btn", "onboarding_onsite_notification_disable_btn",
                "onboarding_pushtag_disable_btn", "social_disable_btn", "onboarding_share_setup_disable_btn",
                "spotify_login_skip_btn"}) {
            if (app.top() instanceof OnboardingActivity) act("tap:" + skip);
        }
        assertEquals(LandingActivity.class, app.top().getClass());
        act("drawer");
        Activity top = act("tap:" + menuId);
        // Entries that open something other than a map, such as the map list or the parking list,
        // give null; callers then read app.top().
        return top instanceof MapActivity ? mapFragment(top) : null;
    }

    /**
     * Assumes the activity is a MapActivity whose container holds a map fragment; any other
     * fragment there fails the cast.
     */
    private static BaseFestMapFragment mapFragment(Activity a) {
        return (BaseFestMapFragment) ((MapActivity) a).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns the first marker within 1e-6 degrees of the point on both axes, or null when no
     * marker is there, as happens once a filter hides it.
     */
    private static StandInMap.StandInMarker markerAt(BaseFestMapFragment fragment, LatLng at) {
        for (StandInMap.StandInMarker marker : StandInMap.of(fragment.getGoogleMap()).getMarkers()) {
            if (Math.abs(marker.getPosition().latitude - at.latitude) < 1e-6
                    && Math.abs(marker.getPosition().longitude - at.longitude) < 1e-6) {
                return marker;
            }
        }
        return null;
    }

    /**
     * A tapped marker opens its card as a dialog; the assertion fails when the latest dialog is
     * not showing.
     */
    private Dialog tap(StandInMap.StandInMarker marker) throws Exception {
        marker.getMap().tapMarker(marker);
        app.settle("tap marker");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void click(Dialog dialog, int id) throws Exception {
        dialog.findViewById(id).performClick();
        app.settle("click");
    }

    /**
     * Depth-first, parents before children. isShown also checks the ancestors, so nothing inside a
     * hidden group is added even though its children are still walked.
     */
    private static List<View> shown(View v, List<View> into) {
        if (v.isShown()) into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shown(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The texts shown on the screen. */
    private List<String> screen() {
        // Texts come in view-tree order and may repeat.
        List<String> texts = new ArrayList<>();
        for (View v : shown(app.top().getWindow().getDecorView(), new ArrayList<>())) {
            if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /** A tap on the shown text (the drawer's hidden entries aside). */
    private void tapShown(String text) throws Exception {
        View found = null;
        for (View v : shown(app.top().getWindow().getDecorView(), new ArrayList<>())) {
            // Keeps the first match in tree order. A label is often not clickable itself, so the
            // click goes to its nearest clickable ancestor.
            if (found == null && v instanceof TextView && text.contentEquals(((TextView) v).getText())) found = v;
        }
        while (!found.isClickable()) found = (View) found.getParent();
        found.performClick();
        app.settle("tap " + text);
    }

    /** A tap on the list row that shows the text. */
    private void tapRow(String text) throws Exception {
        View row = null;
        for (View v : shown(app.top().getWindow().getDecorView(), new ArrayList<>())) {
            // Unlike tapShown, this keeps the last match.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) row = v;
        }
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        // getPositionForView needs a direct child of the list, which is why the loop above climbs
        // to the row.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        app.settle("tap row");
    }

    private static int count(String sql) {
        // Returns the number of rows; the cursor closes even when the query throws.
        try (Cursor c = DatabaseFactory.getAppDatabase().rawQuery(sql)) {
            return c.getCount();
        }
    }

    @Test
    public void festivalMapShowsThePackagePinsKmlAndStyleAndATappedPinShowsItsCard() throws Exception {
        // The map's KML and style come from the file host, as the start command serves them
        JsonObject pkg = bundledPackage();
        LaunchApp.serveMapFiles(api, pkg);
        api.putPackage(1, "en", pkg.toString());

        BaseFestMapFragment map = openFromMenu("menu_map");

        assertTrue(map instanceof FestMapFragment);
        StandInMap googleMap = StandInMap.of(map.getGoogleMap());
        // The map opens at zoom 16.
        assertEquals(16f, googleMap.getCamera().zoom, 0.01);
        assertNotNull(markerAt(map, BEAN_THERE));
        assertTrue(googleMap.getStyle() instanceof MapStyleOptions);
        // The package's KML draws one shape, a polygon of five points.
        assertEquals(1, googleMap.getShapes().size());
        assertEquals(5, ((PolygonOptions) googleMap.getShapes().get(0)).getPoints().size());
        Dialog card = tap(markerAt(map, RIVER_STAGE));
        assertEquals("River Stage", text(card, R.id.title));
        assertEquals("Stages", text(card, R.id.category));

        click(card, R.id.map_pin_details_btn);
        assertEquals(StageActivity.class, app.top().getClass());
        // The default 0 would mean the extra is missing; the River Stage card leads to stage 1.
        assertEquals(1L, app.top().getIntent().getLongExtra("StageId", 0));
    }

    @Test
    public void mapListOpensAMapWhoseSearchFindsPinsAndShowsTheChosenOnesCard() throws Exception {
        openFromMenu("menu_map_list");
        assertEquals(MapListActivity.class, app.top().getClass());
        assertTrue(screen().contains("Parking lots"));

        BaseFestMapFragment map = mapFragment(act("tapText:Festival grounds"));
        act("tap:search_button");
        act("type:search_input=grove");
        List<String> results = screen();
        // The message shows the results when the assertion fails.
        assertTrue(results.toString(), results.contains("Lemon Grove Bar") && results.contains("Grove Tent"));
        // A pin without "grove" in its name is left out of the results.
        assertFalse(results.contains("Smoky River BBQ"));

        act("tapText:Lemon Grove Bar");
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals("Lemon Grove Bar", text(card, R.id.title));
        // Choosing a result closes the search fragment but keeps the map.
        assertNull(((MapActivity) app.top()).getSupportFragmentManager().findFragmentByTag("map_search"));
        assertNotNull(map.getGoogleMap());
    }

    @Test
    public void aMultiLevelMapShowsEachLevelByItsOwnMapType() throws Exception {
        openFromMenu("menu_map_list");
        Fragment multi = ((MapActivity) act("tapText:Arena")).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(multi instanceof MultiLevelMapFragment);

        Fragment level = multi.getChildFragmentManager().findFragmentById(R.id.map_level_container);
        // The Arena opens on map 4, a FestMapFragment, centred at 41.8706.
        assertEquals(4L, ((FestMapFragment) level).getMap().getId());
        assertEquals(41.8706, StandInMap.of(((FestMapFragment) level).getGoogleMap()).getCamera().target.latitude, 1e-6);
        tapShown("Arena balcony");
        // Switching the level replaces the fragment in the level container, so it is looked up
        // again.
        level = multi.getChildFragmentManager().findFragmentById(R.id.map_level_container);
        assertTrue(level instanceof BasicMapFragment);
        assertNotNull(((ImageView) level.getView().findViewById(R.id.map_image)).getDrawable());
    }

    @Test
    public void filtersAndPinTypesHideThePinsTheyUncheck() throws Exception {
        BaseFestMapFragment map = openFromMenu("menu_map");
        act("menu:Filters");
        assertTrue(screen().containsAll(List.of("Stages", "Food and drink", "Essentials", "Saved pins")));

        tapShown("Stages");
        assertNull(markerAt(map, RIVER_STAGE));
        tapShown("Food and drink");
        // Opening a category lists its pin types.
        assertTrue(screen().toString(), screen().containsAll(List.of("Eat and drink", "Coffee")));
        tapShown("Coffee");
        assertNull(markerAt(map, BEAN_THERE));
        // Only Coffee pins hide; another food pin stays.
        assertNotNull(markerAt(map, new LatLng(41.8698, -87.6185)));
    }

    @Test
    public void aSavedPinIsAddedRenamedListedAndDeleted() throws Exception {
        BaseFestMapFragment map = openFromMenu("menu_map");
        LatLng spot = new LatLng(41.8688, -87.6190);
        // A long click on an empty spot opens the dialog that creates a saved pin there.
        StandInMap.of(map.getGoogleMap()).longClick(spot);
        app.settle("long click");
        Dialog create = ShadowDialog.getLatestDialog();
        ((TextView) create.findViewById(R.id.edit_name_input)).setText("Meet here");
        click(create, R.id.save_btn);
        assertEquals(1, count("SELECT * FROM SavedPin WHERE Name = 'Meet here'"));

        Dialog card = tap(markerAt(map, spot));
        assertEquals("Meet here", text(card, R.id.title));
        click(card, R.id.map_pin_edit_name_btn);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edit_name_input)).setText("Meeting point");
        click(edit, R.id.save_btn);
        // After the rename the card is read again from the latest dialog.
        card = ShadowDialog.getLatestDialog();
        assertEquals("Meeting point", text(card, R.id.title));
        assertEquals(1, count("SELECT * FROM SavedPin WHERE Name = 'Meeting point'"));
        // The card is closed so the menu can open the filters.
        card.cancel();
        app.settle("cancel");

        act("menu:Filters");
        tapShown("Saved pins");
        assertTrue(screen().contains("Meeting point"));
        // Two backs leave the saved-pin list and the filters for the map.
        act("back");
        act("back");

        card = tap(markerAt(map, spot));
        click(card, R.id.trash_btn);
        // Deleting asks for confirmation in a second dialog.
        click(ShadowDialog.getLatestDialog(), R.id.delete_btn);
        assertEquals(0, count("SELECT * FROM SavedPin"));
        // Deleting also drops the pin's marker from the map.
        assertNull(markerAt(map, spot));
    }

    @Test
    public void aParkingWithNoDescriptionShowsItsDetailWithTheEmptyAbout() throws Exception {
        JsonObject pkg = bundledPackage();
        for (JsonElement section : pkg.getAsJsonArray("root")) {
            if (!section.getAsJsonObject().has("Parking")) continue;
            // Only the first parking of each section with parkings loses its description.
            section.getAsJsonObject().getAsJsonArray("Parking").get(0).getAsJsonObject().add("ParkingDescription", JsonNull.INSTANCE);
        }
        api.putPackage(1, "en", pkg.toString());
        try {
            startApp();
            // Parking 501 is the North Lot of the bundled package.
            Activity detail = open(ParkingDetailActivity.class, new Intent().putExtra(ParkingDetailActivity.PARKING_ID, 501L));
            assertEquals(ParkingDetailActivity.class, detail.getClass());
            assertTrue(screen().contains("North Lot"));
            assertEquals(View.VISIBLE, detail.findViewById(R.id.artist_detail_about_empty_container).getVisibility());
        } finally {
            // Other tests expect the unchanged package on the shared server.
            api.putPackage(1, "en", bundledPackage().toString());
        }
    }

    @Test
    public void parkingListDetailAndMapShowTheLiveStatusTheServerReports() throws Exception {
        // A second server, loaded from the assets, reports live parking status for this test only.
        FestApiServer server = new FestApiServer().loadPackages(new File("src/main/assets"));
        System.setProperty("fest.api.url", server.start());
        // Clearing the client's cached instance and service makes its next call use the new URL;
        // the finally block does the same to switch back.
        FestApiClient.instance = null;
        FestApiClient.service = null;
        server.setParkingStatus(501, "Closed");
        try {
            openFromMenu("menu_parking");
            assertEquals(ParkingListActivity.class, app.top().getClass());
            assertTrue(screen().containsAll(List.of("Accessible Lot", "North Lot", "South Garage")));

            tapRow("North Lot");
            assertEquals(ParkingDetailActivity.class, app.top().getClass());
            assertTrue(screen().contains("North Lot"));
            act("tap:location_container");
            BaseFestMapFragment map = mapFragment(app.top());
            assertTrue(map instanceof ParkingMapFragment);
            // The status the server reports is stored on the parking's row.
            assertEquals(1, count("SELECT * FROM Parking WHERE ParkingId = 501 AND ParkingStatus = 'Closed'"));

            // The map opens on the parking's pin, with its card
            Dialog card = ShadowDialog.getLatestDialog();
            assertEquals("North Lot", text(card, R.id.title));
            // The card's category shows the parking's status rather than a pin category.
            assertEquals(context().getString(R.string.parking_closed), text(card, R.id.category));
            card.cancel();
            app.settle("cancel");
            LatLng northLot = new LatLng(41.8745, -87.6175);
            assertNotNull(markerAt(map, northLot));

            act("menu:Filters");
            // Unchecking the closed status hides the North Lot pin; a pin elsewhere stays.
            tapShown(context().getString(R.string.parking_closed));
            assertNull(markerAt(map, northLot));
            assertNotNull(markerAt(map, new LatLng(41.8640, -87.6200)));
        } finally {
            server.stop();
            System.setProperty("fest.api.url", api.getBaseUrl());
            FestApiClient.instance = null;
            FestApiClient.service = null;
        }
    }
}
