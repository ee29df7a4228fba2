/*
 * Keeps one process-wide, randomly ordered list of sponsors loaded from the database and hands
 * them out in turn. Every static accessor first calls initialize, which builds the single instance
 * lazily; the constructor fills the static list and resets the static index. setupNextSponsor
 * loads the sponsor at the index into an image view and wires its click to log an analytics click
 * event and open the website. It then logs a view event and advances the index.
 */
package com.bridania.master.lineup.sponsor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Sponsors;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;

public class SponsorsCache {
    public static SponsorsCache instance;
    public static ArrayList<Sponsors> sponsors;
    /**
     * Position of the next sponsor to show. It can equal the list size after the last one and is
     * wrapped back on the next call.
     */
    public static int index = 0;

    public static boolean hasSponsors() {
        initialize();
        return !sponsors.isEmpty();
    }

    public SponsorsCache() {
        index = 0;
        sponsors = new ArrayList<>();
        Database db = DatabaseFactory.getAppDatabase();
        // ORDER BY RANDOM() shuffles the rotation once, when the cache is first built.
        Cursor c = db.rawQuery("SELECT * FROM Sponsors ORDER BY RANDOM()");

        try {
            if (c.moveToFirst()) {
                do {
                    Sponsors spo = (Sponsors) Sponsors.LOADER.loadModel(c);
                    sponsors.add(spo);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
    }

    public static synchronized void initialize() {
        if (instance == null) {
            instance = new SponsorsCache();
        }
    }

    public static int numberOfSponsors() {
        initialize();
        return sponsors.size();
    }

    public static synchronized Sponsors setupNextSponsor(ImageView sponsorView, final Context context) {

        initialize();

        // Wraps around: with three sponsors the index runs 0, 1, 2, then 3 is reset to 0 before
        // the lookup.
        if (index == sponsors.size()) {
            index = 0;
        }

        //load sponsor image into sponsor view...
        final Sponsors sponsor = sponsors.get(index);
        final String sponsorName = sponsor.getName();
        final String sponsorUrl = sponsor.getWebsite();

        sponsorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putString(context.getString(R.string.analytics_param_key_category), context.getString(R.string.analytics_param_value_sponsor_banners));
                b.putString(context.getString(R.string.analytics_param_key_name), sponsorName);
                String eventName = context.getString(R.string.analytics_event_click);
                AnalyticsManagerVersion4.trackEvent(context, eventName, b);

                if (sponsorUrl != null) {
                    String website = sponsorUrl;
                    // Any URL starting with http, including https, is kept as is.
                    if (!website.startsWith("http")) {
                        // Prefix a website without a scheme with http://
                        website = "http://" + sponsorUrl;
                    }
                    Intent i = WebActivity.createIntent(context, website, sponsorName);
                    context.startActivity(i);
                }
            }
        });
        ImageLoader.loadImage(sponsorView.getContext(), sponsors.get(index).getImage2x(), sponsorView);

        // Each display counts as a view event, separate from the click event logged in the
        // listener.
        Bundle b = new Bundle();
        b.putString(context.getString(R.string.analytics_param_key_category),
                context.getString(R.string.analytics_param_value_sponsor_banners));

        b.putString(context.getString(R.string.analytics_param_key_name), sponsorName);
        String eventName = context.getString(R.string.analytics_event_view);
        AnalyticsManagerVersion4.trackEvent(context, eventName, b);

        // Advanced after use so the next call shows the following sponsor.
        index++;
        return sponsor;

    }
}
