/*
 * Downloads all reviews for one vendor in the background, replaces the locally stored reviews with
 * them and rebuilds each item's review totals, then calls the callback on the UI thread.
 * doInBackground fetches the gzip-compressed JSON, resolves the vendor as a POI model and hands it
 * to saveReviews. saveReviews clears the review table, zeroes the totals of the vendor's items and
 * calls insertReview for each entry, which adds one row and increments the matching item's
 * counters. The result passed to onPostExecute is always null, and finished runs whether or not
 * the download or parse succeeded.
 */
package com.bridania.master.retail;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewFetcher extends AsyncTask<Long, Void, JSONObject> {
    public static final String TAG = ReviewFetcher.class.getSimpleName();

    public ReviewCallback callback;

    public interface ReviewCallback {
        void finished();
    }

    public ReviewFetcher(ReviewCallback callback) {
        this.callback = callback;
    }

    /**
     * Missing JSON fields become 0 or an empty string through the opt getters. After inserting the
     * row, it reads the item's two counters, treating a missing item row as 0, and writes them
     * back with the count plus one and the rating added. MapPinItemAverageRating therefore holds a
     * running sum: after a reset, ratings 3 and 4 give NumberOfReviews 2 and a value of 7.
     */
    public final void insertReview(long vendorId, JSONObject jsonReview) {
        ContentValues values = new ContentValues();

        values.put("VendorId", vendorId);
        values.put("MenuItemId", jsonReview.optLong("MapPinItemId"));
        values.put("ReviewDateTime", jsonReview.optLong("ReviewDateTime"));
        values.put("Rating", jsonReview.optLong("Rating"));

        values.put("Title", jsonReview.optString("Title"));
        values.put("ReviewText", jsonReview.optString("ReviewText"));
        values.put("IsDirty", false);

        Database db = DatabaseFactory.getAppDatabase();

        String sql = "SELECT ReviewId FROM VendorReviews WHERE " + "VendorId=?";
        String args[] = new String[]{String.valueOf(vendorId)};
        db.rawQuery(sql, args);

        db.insert("VendorReviews", values);

        Cursor cc = db.query("MapPinItem", new String[]{"NumberOfReviews", "MapPinItemAverageRating"}, "MapPinItemId=?", new String[]{jsonReview.optString("MapPinItemId")}, null, null, null);
        long numberOfReviews = 0l;
        long MapPinItemAverageRating = 0l;

        cc.moveToFirst();

        if (!cc.isAfterLast()) {
            numberOfReviews = cc.getLong(cc.getColumnIndex("NumberOfReviews"));
            MapPinItemAverageRating = cc.getLong(cc.getColumnIndex("MapPinItemAverageRating"));
        }

        cc.close();

        values.clear();

        values.put("NumberOfReviews", numberOfReviews + 1l);
        values.put("MapPinItemAverageRating", MapPinItemAverageRating + jsonReview.optLong("Rating"));

        DatabaseFactory.getAppDatabase().update("MapPinItem", values, "MapPinItemId=?", new String[]{jsonReview.optString("MapPinItemId")});
    }

    /**
     * Passes no where clause, so the whole VendorReviews table is targeted, not just one vendor's
     * rows.
     */
    public void deleteOldReviews() {
        Database db = DatabaseFactory.getAppDatabase();

        db.delete("VendorReviews", null);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Expects a Reviews array; if it is missing, the lookup throws before anything is deleted. A
     * malformed entry partway through stops the loop but keeps the rows and totals already
     * written.
     */
    public void saveReviews(long vendorId, JSONObject json) {

        try {
            JSONArray reviews = json.getJSONArray("Reviews");

            int numReviews = reviews.length();

            deleteOldReviews();

            // The vendor's item totals are rebuilt from the downloaded reviews, so they start
            // again from 0 instead of adding the same reviews on every refresh.
            ContentValues resetValues = new ContentValues();
            resetValues.put("NumberOfReviews", 0);
            resetValues.put("MapPinItemAverageRating", 0);
            DatabaseFactory.getAppDatabase().update("MapPinItem", resetValues, "MapPinId=?", new String[]{String.valueOf(vendorId)});

            for (int i=0;i<numReviews;i++) {
                JSONObject review = reviews.getJSONObject(i);

                insertReview(vendorId, review);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the given count and average to the POI row whose MapPinId matches the vendor id.
     */
    public void updatePOIData(long vendorId, int reviewCount, double averageRating) {
        ContentValues values = new ContentValues();

        values.put("AverageRating", averageRating);
        values.put("NumberOfReviews", reviewCount);

        Database db = DatabaseFactory.getAppDatabase();
        db.update("POI", values, "MapPinId" + "=?", new String[]{String.valueOf(vendorId)});
    }

    @Override
    public JSONObject doInBackground(Long... params) {
        // count=999 asks for up to that many reviews in one response.
        String url = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/MapPin.svc/reviews?vid=" + params[0] + "&count=999";
        InputStream is = Utils.download(url);

        if (is == null) {
            return null;
        }

        try {
            // The body is read as gzip; a body that is not gzip makes GZIPInputStream throw, which
            // is caught below, and nothing is saved.
            String output = Utils.streamToString(new GZIPInputStream(is));

            Utils.closeStream(is);

            // The vendor id is resolved to a POI model, and that model's id is what the review
            // rows store.
            POI poi = (POI)ModelCore.getCore().requestModel(Model.ModelType.POI, params[0]);

            JSONObject json = new JSONObject(output);

            saveReviews(poi.getId(), json);
        } catch (Exception e) {
            // Download or parse failure; the callback still runs in onPostExecute
        }

        return null;
    }

    @Override
    public void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Runs even when the download returned nothing or parsing failed, so it signals
        // completion, not success.
        callback.finished();
    }
}
