/*
 * Builds camera filters from the app database. Each Filters row becomes a Filter whose constructor
 * loads that filter's ImageOverlays rows, keeps those with a blend mode id known to BlendMode and
 * sorts them by orderNum. getAllFilters returns the filters in table order, with those for which
 * usesIllegalBlenders is false ahead of the rest and a no-filter entry at index 0; the Context
 * resolves that entry's name.
 */
package com.bridania.master.camera.filters;

import android.content.Context;
import android.database.Cursor;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Filter {
    public final String name;
    public final String description;
    public final String sampleImageUrl;
    public final long filterId;
    public final List<Overlay> overlays = new ArrayList<>();
    public Context context;

    public static List<Filter> getAllFilters(Context context) {

        List<Filter> filters = new ArrayList<>();
        List<Filter> illegalFilters = new ArrayList<>();

        Database database = DatabaseFactory.getAppDatabase();
        // Rows come back ordered by JsonArrayIndexColumn, which sets the order of the returned
        // list within each group.
        Cursor cursor = database.query("Filters", null, null, null, null, null, "JsonArrayIndexColumn");
        for(int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            Filter filter = new Filter(context, cursor, database);

            if (filter.usesIllegalBlenders()) {
                illegalFilters.add(filter);
            } else {
                filters.add(filter);
            }
        }
        cursor.close();

        List<Filter> allFilters = new ArrayList<>(filters);
        allFilters.addAll(illegalFilters);
        // Inserted last at index 0, so it precedes both groups; an empty Filters table still
        // yields this one entry.
        allFilters.add(0, new Filter(context));
        return allFilters;
    }

    /**
     * Creates the no-filter entry: a localized name, no description or sample image, id 0 and no
     * overlays.
     */
    public Filter(Context context) {
        this.context = context;
        name = context.getString(R.string.camera_no_filter);
        description = null;
        sampleImageUrl = null;
        filterId = 0;
    }

    public Filter(Context context, Cursor cursor, Database db) {
        this.context = context;

        name = cursor.getString(cursor.getColumnIndexOrThrow("FilterName"));
        description = cursor.getString(cursor.getColumnIndexOrThrow("FilterDescription"));
        sampleImageUrl = cursor.getString(cursor.getColumnIndexOrThrow("FilterSampleImageUrl"));
        // Read as an int and widened to long, then used in the FilterId condition of the overlay
        // query below.
        filterId = cursor.getInt(cursor.getColumnIndexOrThrow("FilterId"));

        // image overlays
        Cursor imageOverlayCursor = db.query("ImageOverlays", null, "FilterId=" + filterId, null, null, null, null);
        for (int i=0; i<imageOverlayCursor.getCount(); i++) {
            imageOverlayCursor.moveToPosition(i);
            Overlay overlay = new ImageOverlay(imageOverlayCursor);
            // Overlays with an unknown blend mode id are dropped here rather than stored.
            if (overlay.usesSupportedBlendMode()) {
                overlays.add(overlay);
            }
        }
        imageOverlayCursor.close();

        // Ascending by orderNum through Overlay.compareTo, e.g. orders 3, 1, 2 become 1, 2, 3.
        Collections.sort(overlays);
    }

    public String getDescription() {
        return description;
    }

    public long getFilterId() {
        return filterId;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the number of overlays in the filter
     */
    public int getOverlayCount() {
        return overlays.size();
    }

    public List<String> getOverlayImageUrls() {
        List<String> images = new ArrayList<>();

        for (Overlay overlay : overlays) {
            if (overlay instanceof ImageOverlay) {
                String imageUrl = ((ImageOverlay) overlay).imageUrl;
                // Null and empty URLs are skipped, so the list may be shorter than the overlay
                // count.
                if (imageUrl != null && imageUrl.length() != 0) {
                    images.add(imageUrl);
                }
            }
        }
        return images;
    }

    public List<Overlay> getOverlays() {
        // Returns the internal list itself, so changes made by callers alter this filter.
        return overlays;
    }

    public String getSampleImageUrl() {
        return sampleImageUrl;
    }

    /**
     * Compares names only, so any filter named like the localized no-filter string also counts.
     */
    public boolean isNullFilter() {
        return context.getString(R.string.camera_no_filter).equals(name);
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder("{").append(name).append(" [").append(overlays.size()).append("]}");
        return builder.toString();
    }

    public boolean usesIllegalBlenders() {
        for (Overlay overlay : overlays) {
            if (BlendMode.getBlendMode(overlay.mBlendModeId) == null) {
                return true;
            }
        }
        return false;
    }
}
