/*
 * Downloads a vendor's reviews on a background thread and rebuilds the local review tables from
 * them. doInBackground fetches a gzip JSON response from the configured server, resolves the
 * vendor's POI model and passes the parsed object to saveReviews. saveReviews clears stored
 * reviews, zeroes the counters of each menu item named in the response, then inserts each review
 * through insertReview, which adds to that item's count and rating sum. Failures are swallowed,
 * and the callback fires afterwards on the main thread whether or not anything was saved.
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

import app.broadcast.TextHelper;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReviewFetcher extends AsyncTask<Long, Void, JSONObject> {

    /**
     * onPostExecute calls this without a null check.
     */
    public ReviewCallback callback;

    public static final String TAG = EventReviewFetcher.class.getSimpleName();

    public interface ReviewCallback {
        void finished();
    }

    public EventReviewFetcher(ReviewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Writes a rating and review count onto the POI row whose MapPinId equals the given id.
     */
    public void updatePOIData(long poiId, int numberOfReviews, double rating) {

        ContentValues updateValues = new ContentValues();
        updateValues.put("AverageRating", rating);
        updateValues.put("NumberOfReviews", numberOfReviews);

        Database db = DatabaseFactory.getAppDatabase();
        String where = "MapPinId=?";
        String[] whereArgs = {String.valueOf(poiId)};
        db.update("POI", updateValues, where, whereArgs);
    }

    public void deleteOldReviews() {

        // Passes no condition, so the vendor id plays no part in which reviews are removed.
        DatabaseFactory.getAppDatabase().delete("VendorReviews", null);

    }

    public void saveReviews(long vendorId, JSONObject result) {
        try {
            // A response without a Reviews array throws here, before anything is deleted, and the
            // catch leaves stored data as it was.
            JSONArray reviews = result.getJSONArray("Reviews");

            deleteOldReviews();

            // Counters are reset before any insert so insertReview rebuilds them from zero; items
            // missing from this response keep their old counters.
            ContentValues resetValues = new ContentValues();
            resetValues.put("NumberOfReviews", 0);
            resetValues.put("MapPinItemAverageRating", 0);
            Database db = DatabaseFactory.getAppDatabase();
            for (int i = 0; i < reviews.length(); i++) {
                db.update("MapPinItem", resetValues, "MapPinItemId=?",
                        new String[]{reviews.getJSONObject(i).optString("MapPinItemId")});
            }

            for (int i = 0; i < reviews.length(); i++) {
                JSONObject review = reviews.getJSONObject(i);
                insertReview(vendorId, review);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Stores one review and adds it to the menu item's review count and rating sum
    public final void insertReview(long vendorId, JSONObject review) {

        ContentValues values = new ContentValues();
        values.put("VendorId", vendorId);
        values.put("MenuItemId", review.optLong("MapPinItemId"));
        values.put("ReviewDateTime", review.optLong("ReviewDateTime"));
        values.put("Rating", review.optLong("Rating"));
        values.put("Title", review.optString("Title"));
        values.put("ReviewText", review.optString("ReviewText"));
        values.put("IsDirty", false);

        Database db = DatabaseFactory.getAppDatabase();

        String sql = TextHelper.concatStrings("SELECT ReviewId FROM VendorReviews WHERE ",
                "VendorId=?");
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(vendorId)});
        long numberOfReviews = 0;
        long reviewSum = 0;

        try {

            db.insert("VendorReviews", values);

            String itemId = review.optString("MapPinItemId");

            cursor.close();
            // If the item has no row, both counters stay 0 and the update below matches no row.
            cursor = db.query("MapPinItem", new String[]{"NumberOfReviews", "MapPinItemAverageRating"},
                    "MapPinItemId=?", new String[]{itemId}, null, null, null);
            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                numberOfReviews = cursor.getLong(cursor.getColumnIndex("NumberOfReviews"));
                reviewSum = cursor.getLong(cursor.getColumnIndex("MapPinItemAverageRating"));

            }
        } finally {
            cursor.close();
        }

        values.clear();
        values.put("NumberOfReviews", numberOfReviews + 1);

        // This column holds a running sum of ratings, not an average. Example: after a reset,
        // ratings 4 and 5 leave NumberOfReviews 2 and a sum of 9.
        values.put("MapPinItemAverageRating",
                (review.optLong("Rating") + reviewSum));

        Database oldDB = DatabaseFactory.getAppDatabase();

        oldDB.update("MapPinItem", values, "MapPinItemId=?",
                new String[]{review.optString("MapPinItemId")});


    }

    @Override
    public JSONObject doInBackground(Long... params) {
        // Only the first parameter is used, as the vendor id; the request fixes count at 999.
        long vendorId = params[0];
        String urlPath = PreferencesFactory.getGlobalPreferences().getServerHost() +
                "/api/MapPin.svc/reviews?vid=" + vendorId + "&count=" + 999;

        InputStream stream = Utils.download(urlPath);
        if (stream == null) {
            return null;
        }

        try {
            GZIPInputStream zipStream = new GZIPInputStream(stream);
            String json = Utils.streamToString(zipStream);
            // Closes the raw download stream once the gzip wrapper has been read into a string.
            Utils.closeStream(stream);

            ModelCore core = ModelCore.getCore();
            POI poi = (POI) core.requestModel(Model.ModelType.POI, vendorId);

            JSONObject jObj = new JSONObject(json);

            // Reviews are stored under the id of the POI model found for the vendor id; any
            // exception from the lookup, parsing or saving lands in the catch below.
            saveReviews(poi.getId(), jObj);

        } catch (Exception e) {
            // ignored
        }

        // Always returns null, so onPostExecute gets no data and the callback only signals that
        // the attempt ended.
        return null;
    }

    @Override
    public void onPostExecute(JSONObject jObj) {
        super.onPostExecute(jObj);
        callback.finished();
    }

}
