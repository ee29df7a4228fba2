/*
 * Opens a live ordering web page in whatever app handles the URL, then finishes so the activity
 * only forwards the user. It logs a view event and reads a slug, category and location from the
 * intent. It then builds a URL carrying the citizen session and device details from CitizenManager
 * and the Android release. Category and location, when present, add a route that opens a
 * particular page.
 */
package com.bridania.master.liveorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;

public class LiveOrderActivity extends BaseActivity {

    public static final String LIVEORDER_LOCATION = "liveorder_location";
    public static final String LIVEORDER_CATEGORY = "liveorder_category";
    public static final String LIVEORDER_SLUG = "liveorder_slug";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        Bundle liveorderEventBundle = new Bundle();
        liveorderEventBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_liveorder));
        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_view), liveorderEventBundle);

        String slug = getIntent().getStringExtra(LIVEORDER_SLUG);
        String category = getIntent().getStringExtra(LIVEORDER_CATEGORY);
        String location = getIntent().getStringExtra(LIVEORDER_LOCATION);

       // Only the slug is URI-encoded. The CitizenManager values and the Android release are
       // appended as they are.
       String liveOrderUrl = new StringBuilder("https://liveorder.vendor.example/")
                .append(Uri.encode(slug))
                .append("/")
                .append("?isNative=true&citizenAnonymous=").append(CitizenManager.isUserAnonymous())
                .append("&citizenExpiration=").append(CitizenManager.getExpirationTime())
                .append("&citizenToken=").append(CitizenManager.getUserToken())
                .append("&deviceType=").append("android")
                .append("&deviceVersion=").append(Build.VERSION.RELEASE)
                .append("&deviceId=").append(CitizenManager.getDeviceId())
                .append("&citizenUserId=").append(CitizenManager.getCitizenUserId())
                .toString();

        // With neither extra set, the page opens without a route.
        if(category != null || location != null) {
            // A category without a location opens the Locations route with the category as id. For
            // category "7" this appends &route=Locations&params={"id":"7"}.
            if (location == null) {
                liveOrderUrl += "&route=Locations&params={\"id\":\"" + category + "\"}";
            } else {
                // With a location, the Products route is used, with the location as id and the
                // category as categoryId, even when the category is null.
                liveOrderUrl = new StringBuilder(liveOrderUrl)
                        .append("&route=Products&params={\"id\":\"").append(location)
                        .append("\",\"categoryId\":\"").append(category)
                        .append("\"}")
                        .toString();
            }
        }

        // ACTION_VIEW hands the URL to the system, usually a browser, instead of showing it inside
        // this app.
        Intent liveOrderIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(liveOrderUrl));
        startActivity(liveOrderIntent);

        finish();

    }
}
