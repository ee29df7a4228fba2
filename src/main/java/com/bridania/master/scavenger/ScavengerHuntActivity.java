/*
 * Runs a scavenger hunt screen built on a ViewFlipper whose children are selected by the view
 * constants: start, list, scan success and all complete. onCreate loads the points of interest for
 * the configured subtype ids, sorts them by name and shows them in a list with a progress header.
 * It then opens the start or list view depending on whether the user has begun. Tapping a scan
 * button records the selected id and launches a barcode scan. onActivityResult compares the
 * scanned text with that id and, on a match, marks the point verified in the explore preferences
 * and reloads the list. Completion depends on isExploreComplete, and goToView logs an analytics
 * screen for each view it shows.
 */
package com.bridania.master.scavenger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PoiExplorePreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.retail.poi.POIAdapter;
import com.bridania.master.settings.SettingsActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScavengerHuntActivity extends BaseActivity {
    /**
     * Read once in the static initializer when the class loads, so later changes to this setting
     * are not seen until the process restarts.
     */
    public static final int EXPLORE_ITEMS_NEEDED_TO_COMPLETE;

    /**
     * Passed straight to setDisplayedChild, so each value must match the position of its child in
     * the flipper layout. NO_VIEW is never displayed.
     */
    public static final int NO_VIEW = -1;
    public static final int EXPLORE_START_VIEW = 0;
    public static final int EXPLORE_LIST_VIEW = 1;
    public static final int EXPLORE_SCAN_SUCCESS = 2;
    public static final int EXPLORE_ALL_COMPLETE = 3;

    public PoiExplorePreferences explorePreferences;
    public SocialPreferences socialPreferences;

    public TextView headerText;
    public ListView exploreListView;
    public ViewFlipper viewFlipper;

    public POIAdapter poiAdapter;
    /**
     * Filled from the poi_excluded_categories resource by loadCategoryNames.
     */
    public ArrayList<String> excludedCategories;

    public ExploreData exploreData;
    public int[] subtypeIds;
    /**
     * goToView updates currentView, and onResume uses it to log the screen again.
     */
    public int currentView = NO_VIEW;
    public int previousView = NO_VIEW;
    /**
     * Set from the tapped view's tag and compared with the scanned contents in onActivityResult.
     */
    public long selectedPoiId;

    static {
        EXPLORE_ITEMS_NEEDED_TO_COMPLETE = PreferencesFactory.getActiveAppPreferences().getScavengerHuntScansToWin();
    }

    /**
     * Preference objects are fetched once, when the activity object is built.
     */
    public ScavengerHuntActivity() {
        explorePreferences = PreferencesFactory.getActivePoiExplorePreferences();
        socialPreferences = PreferencesFactory.getActiveSocialPreferences();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ScavengerHuntActivity.class);
    }

    /**
     * Hides the keyboard, logs the screen name for the target view, then flips to it. The success
     * screen name has the selected point's name appended.
     */
    public void goToView(int view) {
        hideKeyboard();

        switch (view) {
            case EXPLORE_ALL_COMPLETE:
                AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_scavenger_hunt_complete));
                break;
            case EXPLORE_LIST_VIEW:
                AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_scavenger_hunt_play_game));
                break;
            case EXPLORE_SCAN_SUCCESS:
                String poiName = ModelQueries.getPOINameFromPOIId(DatabaseFactory.getAppDatabase(), selectedPoiId);
                AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_scavenger_hunt_success) + " " + poiName);
                break;
            case EXPLORE_START_VIEW:
                AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_scavenger_hunt_landing));
                break;

        }
        if (previousView == NO_VIEW) {
            previousView = NO_VIEW;
        } else {
            previousView = currentView;

        }
        currentView = view;
        viewFlipper.setDisplayedChild(view);
    }

    /**
     * getCurrentFocus can return null when nothing has focus; the catch absorbs the resulting
     * exception, so hiding the keyboard is best effort.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        } catch (Exception e) {
            // intentional no-op

        }
    }

    /**
     * True when the verified count reaches the threshold or when every listed point is verified.
     * With a threshold of 5 and 8 points, 5 verified is enough. With 3 points, all 3 must be
     * verified. An empty list gives true, since completeFlag is never cleared.
     */
    public boolean isExploreComplete() {
        int verifiedCount = 0;
        boolean completeFlag = true;

        for (int index = 0; index < exploreData.pois.size(); index++) {
            if (explorePreferences.getIsPOIVerified(exploreData.pois.get(index).getId())) {
                verifiedCount++;
            } else {
                completeFlag = false;

            }
        }
        return ((verifiedCount >= EXPLORE_ITEMS_NEEDED_TO_COMPLETE) || (completeFlag));
    }

    /**
     * refreshOnly skips reloading the category names, which are appended to a list and would
     * otherwise be added twice. The data and adapter are always rebuilt, so the list shows the
     * current verified state.
     */
    public void load(boolean refreshOnly) {
        if (!refreshOnly) {
            loadCategoryNames();
        }

        loadExploreData();
        poiAdapter = new POIAdapter(this, exploreData.pois, POIAdapter.POIListType.poi_explore, null);
        exploreListView.setAdapter(poiAdapter);
    }

    public void loadCategoryNames() {
        String[] extras = getResources().getStringArray(R.array.poi_excluded_categories);

        for (String str : extras) {
            excludedCategories.add(str);
        }
    }

    public void loadExploreData() {
        // A new ExploreData replaces the old one, so reloading does not stack entries from earlier
        // loads.
        exploreData = new ExploreData();

        for (int index = 0; index < subtypeIds.length; index++) {
            exploreData.pois.addAll(POI.LOADER.loadPOIsFromSubtypeId(DatabaseFactory.getAppDatabase(), subtypeIds[index]));
        }

        // Null names sort last. A leading "the " in any case is dropped, and the rest is compared
        // without regard to case. For example, "The Anchor" versus "bakery" compares "anchor" with
        // "bakery", so The Anchor sorts first.
        Collections.sort(exploreData.pois, new Comparator<POI>() {
            @Override
            public int compare(POI poi1, POI poi2) {
                String name1 = poi1.getName();
                String name2 = poi2.getName();
                if (name1 == null && name2 == null) {
                    return 0;
                } else if (name1 == null) {
                    return 1;
                } else if (name2 == null) {
                    return -1;
                }

                if (name1.toLowerCase().startsWith("the ")) {
                    name1 = name1.substring(4);
                }

                if (name2.toLowerCase().startsWith("the ")) {
                    name2 = name2.substring(4);
                }

                return name1.toLowerCase().compareTo(name2.toLowerCase());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request code 77 just returns to the list view.
        if (requestCode == 77) {
            goToView(EXPLORE_LIST_VIEW);

        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            //compare the scanned POI id with the one the user picked
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            if (scanResult == null) {
                return;
            }

            // Null contents mean the scan was cancelled or produced nothing, which shows the toast
            // below.
            String scanData = scanResult.getContents();

            if (scanData != null) {
                long poiId = -1;

                try {
                    // The code must be a decimal long. Any other text is caught below and the view
                    // is left unchanged.
                    poiId = Long.parseLong(scanData);

                    if (poiId == selectedPoiId) {
                        // The point is marked verified before the header is recomputed and the
                        // list reloaded, so both reflect this scan.
                        explorePreferences.setIsPOIVerified("" + poiId, true);
                        headerText.setText(isExploreComplete() ? R.string.scavenger_header_finished : R.string.scavenger_header_in_progress);
                        load(true);
                        String poiName = ModelQueries.getPOINameFromPOIId(DatabaseFactory.getAppDatabase(), selectedPoiId);
                        AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_scavenger_hunt_success) + " " + poiName);
                        goToView(EXPLORE_SCAN_SUCCESS);

                    } else {
                        // A valid id that is not the selected point returns to the list and then
                        // explains the mismatch.
                        goToView(EXPLORE_LIST_VIEW);
                        showScanFailedDialog();

                    }
                } catch (NumberFormatException e1) { // scanned code is not a POI id
                    e1.printStackTrace();
                }
            } else {
                // tell the user that we did not get a scan result
                Toast.makeText(this, "No Result", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onClickExploreScan(View view) {
        // The tapped view's tag must be a Long id. A missing or differently typed tag fails at
        // this cast.
        selectedPoiId = (Long) view.getTag();
        String poiName = ModelQueries.getPOINameFromPOIId(DatabaseFactory.getAppDatabase(), selectedPoiId);

        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_scavenger_hunt));
        bundle.putString(getString(R.string.analytics_param_key_name), poiName);
        String analyticsEventName = getString(R.string.analytics_event_scan);

        AnalyticsManagerVersion4.trackEvent(getApplicationContext(), analyticsEventName, bundle);

        // A point that is already verified still logs the event but starts no scan.
        if (explorePreferences.getIsPOIVerified(selectedPoiId)) {
            return;

        } else {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.initiateScan();

        }
    }

    /**
     * Opens the settings screen for automatic social login, but only when the user is not logged
     * in yet.
     */
    public void onClickFacebook(View view) {
        if (socialPreferences.isFacebookLoggedIn()) {
            return;

        } else {
            startActivity(SettingsActivity.createIntentForAutoLoginFacebook(this));

        }
    }

    /**
     * The completion view opens only from here, and only until the coupon is marked as used.
     */
    public void onClickHeader(View view) {
        if (isExploreComplete() && !explorePreferences.getUserHasUsedCoupon()) {
            goToView(EXPLORE_ALL_COMPLETE);

        }
    }

    public void onClickPost(View view) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String poiName = ModelQueries.getPOINameFromPOIId(DatabaseFactory.getAppDatabase(), selectedPoiId);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_scavenger_text, poiName));
        // startActivity returns at once, so the list view below is what shows when the user comes
        // back from sharing.
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_scavenger_info)));

        goToView(EXPLORE_LIST_VIEW);
    }

    public void onClickRedeem(View view) {
        showRedeemNowDialog();

    }

    public void onClickSkipPost(View view) {
        goToView(EXPLORE_LIST_VIEW);

    }

    public void onClickStartExploring(View view) {
        // Persisted, so the next onCreate goes straight to the list view.
        explorePreferences.setUserHasStartedExploring(true);

        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_scavenger_hunt));

        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_begin), bundle);
        goToView(EXPLORE_LIST_VIEW);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_explore_activity);
        setTitle(getString(R.string.scavenger_hunt_title));

        // These resource ids decide which points of interest take part in the hunt.
        subtypeIds = getResources().getIntArray(R.array.scavenger_hunt_subtypes);

        exploreListView = (ListView) findViewById(R.id.poi_explore_list_view);
        viewFlipper = (ViewFlipper) findViewById(R.id.poi_explore_view_flipper);

        ViewGroup header = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.chart_course_header, null);
        headerText = (TextView) header.findViewById(R.id.chart_course_header_text);
        // Added as a non-selectable header, so list selection skips it. It also shifts item
        // positions by one.
        exploreListView.addHeaderView(header, null, false);

        // Must exist before load(false), which appends the category names to it.
        excludedCategories = new ArrayList<String>();
        load(false);

        if (!explorePreferences.getUserHasStartedExploring()) {
            goToView(EXPLORE_START_VIEW);
        } else if (explorePreferences.getUserHasStartedExploring()) {
            goToView(EXPLORE_LIST_VIEW);
        }

        // Set after load, so the header reflects the verified state that was just loaded.
        headerText.setText(isExploreComplete() ? R.string.scavenger_header_finished : R.string.scavenger_header_in_progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the current screen again on every resume. NO_VIEW matches no case and logs nothing.
        switch (currentView) {
            case EXPLORE_START_VIEW:
                AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_scavenger_hunt_landing));
                break;

            case EXPLORE_LIST_VIEW:
                AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_scavenger_hunt_play_game));
                break;

            case EXPLORE_SCAN_SUCCESS:
                String poiName = ModelQueries.getPOINameFromPOIId(DatabaseFactory.getAppDatabase(), selectedPoiId);
                AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_scavenger_hunt_success) + " " + poiName);
                break;

            case EXPLORE_ALL_COMPLETE:
                AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_scavenger_hunt_complete));
                break;

        }
    }

    /**
     * The button labelled "yes" sits in the negative slot. It logs the redeem event, marks the
     * coupon used, which stops onClickHeader from reopening the completion view, and returns to
     * the list. "Not now" only dismisses the dialog.
     */
    public void showRedeemNowDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton(getString(R.string.general_not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.general_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_scavenger_hunt));
                String analyticsEventName = getString(R.string.analytics_event_redeem);

                AnalyticsManagerVersion4.trackEvent(getApplicationContext(), analyticsEventName, analyticsBundle);

                explorePreferences.setUserHasUsedCoupon(true);

                goToView(EXPLORE_LIST_VIEW);

            }
        });

        builder.setTitle(getString(R.string.redeem_now));
        builder.setMessage(getString(R.string.redeem_dialog_msg));

        AlertDialog alert = builder.create();

        alert.show();

    }

    /**
     * Shown after a scan that does not match the selected point. OK only dismisses it.
     */
    public void showScanFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });

        builder.setTitle(R.string.scan_failed_dialog_title);
        builder.setMessage(R.string.scan_failed_dialog_message);

        AlertDialog alert = builder.create();

        alert.show();

    }

    /**
     * Holds the sorted list for the adapter. The field is final, so a reload replaces the whole
     * object instead of clearing the list.
     */
    public static class ExploreData implements DataSet {

        public final ArrayList<POI> pois;

        public ExploreData() {
            pois = new ArrayList<>();
        }
    }
}
