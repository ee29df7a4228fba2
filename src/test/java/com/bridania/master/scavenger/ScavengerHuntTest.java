/*
 * Tests the scavenger hunt screen by faking QR scans. scan clicks a row's scan button, checks that
 * a scanner activity was started, and then hands the code back through onActivityResult as a scan
 * result. The single test first scans the wrong id on the first row and then the right one. It
 * then scans the own id of every remaining row and checks the share text, the finished header and
 * the all-complete view.
 */
package com.bridania.master.scavenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.bridania.master.EngagementTestCase;
import com.bridania.master.R;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;

public class ScavengerHuntTest extends EngagementTestCase {

    /** Taps the scan button of the POI's row, then returns the code the camera read. */
    private void scan(ScavengerHuntActivity hunt, int row, String code) throws Exception {
        // A null convertView makes the adapter build a fresh row for that position, and its scan
        // button is the one clicked.
        Button scan = hunt.poiAdapter.getView(row, null, hunt.exploreListView).findViewById(R.id.explore_scan_button);
        scan.performClick();
        assertNotNull(shadowOf(hunt).getNextStartedActivity());
        // The result is delivered with the zxing integrator's request code and the SCAN_RESULT
        // extra, where the integrator reads the scanned text.
        hunt.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        app.settle("scan " + code);
    }

    @Test
    public void scanningTheCodesOfThePoisUnlocksThemAndCompletesTheHunt() throws Exception {
        startApp();
        ScavengerHuntActivity hunt = (ScavengerHuntActivity) open(ScavengerHuntActivity.class, null);
        act("tapText:Start exploring");
        assertEquals(ScavengerHuntActivity.EXPLORE_LIST_VIEW, hunt.currentView);
        int pois = hunt.exploreData.pois.size();
        assertTrue(pois >= 2);

        long first = hunt.exploreData.pois.get(0).getId();
        long second = hunt.exploreData.pois.get(1).getId();
        // Row 0 belongs to the first POI, so scanning the second's id there is a mismatch: the
        // list stays, a dialog shows, and the first POI stays unverified.
        scan(hunt, 0, String.valueOf(second));
        assertEquals(ScavengerHuntActivity.EXPLORE_LIST_VIEW, hunt.currentView);
        assertTrue(dialog().isShowing());
        act("dialog:" + hunt.getString(R.string.general_ok));
        assertTrue(!hunt.explorePreferences.getIsPOIVerified(first));

        // The matching code verifies the POI, switches to the success view, and relabels that
        // row's scan button as complete.
        scan(hunt, 0, String.valueOf(first));
        assertEquals(ScavengerHuntActivity.EXPLORE_SCAN_SUCCESS, hunt.currentView);
        assertTrue(hunt.explorePreferences.getIsPOIVerified(first));
        assertEquals(hunt.getString(R.string.scavenger_complete),
                ((Button) hunt.poiAdapter.getView(0, null, hunt.exploreListView).findViewById(R.id.explore_scan_button)).getText().toString());

        // For each later row the post prompt is skipped, then the row's own id is scanned.
        for (int row = 1; row < pois; row++) {
            act("tapText:" + hunt.getString(R.string.scavenger_skip_post));
            scan(hunt, row, String.valueOf(hunt.exploreData.pois.get(row).getId()));
        }
        // The post button shares the name of the place just found.
        text(hunt, hunt.getString(R.string.scavenger_post)).performClick();
        // The share goes through a chooser, which carries the actual share intent in EXTRA_INTENT.
        Intent shared = shadowOf(hunt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(hunt.exploreData.pois.get(pois - 1).getName()));
        assertEquals(hunt.getString(R.string.scavenger_header_finished), hunt.headerText.getText().toString());
        hunt.onClickHeader(hunt.headerText);
        assertEquals(ScavengerHuntActivity.EXPLORE_ALL_COMPLETE, hunt.currentView);
    }
}
