/*
 * Downloads an event's reviews on a background thread, replaces the locally stored reviews with
 * them, then notifies a callback on the main thread. doInBackground fetches a gzip JSON response,
 * and saveReviews deletes the event's old EventReviews rows and resets its count and average in
 * Events to zero. It then inserts each review through insertReview, which folds each rating into
 * the running average. The task always hands null to onPostExecute, so callers learn only that it
 * finished and read the database for results.
 */
package com.bridania.master.lineup.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReviewFetcher extends AsyncTask<Long, Void, JSONObject>{

    public static final String TAG = EventReviewFetcher.class.getSimpleName();

    public static final String JSON_REVIEWS = "Reviews";
    public static final String JSON_AVG_RATING = "AverageRating";

    public EventReviewCallback callback;

    public EventReviewFetcher(EventReviewCallback callback){
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Old rows are cleared and totals zeroed only once the Reviews array is found, so a response
     * without it throws JSONException first and leaves stored data as it was. A failure partway
     * through the loop keeps the reviews inserted so far.
     */
    public void saveReviews(long eventId, JSONObject object){
        try {
            JSONArray reviews = object.getJSONArray(JSON_REVIEWS);

            deleteOldReviews(eventId);
            updatePOIData(eventId, 0, 0);

            for(int i = 0; i < reviews.length(); i++){
                JSONObject reviewObject = reviews.getJSONObject(i);
                insertReview(eventId, reviewObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites both totals on the event row; saveReviews passes zeros so insertReview can
     * rebuild them one review at a time.
     */
    public void updatePOIData(long eventId, int reviewCount, double avgRating){
        ContentValues updateVals = new ContentValues();
        updateVals.put("AverageRating", avgRating);
        updateVals.put("NumberOfReviews", reviewCount);

        DatabaseFactory.getAppDatabase().update("Events", updateVals, "EventId=?", new String[]{String.valueOf(eventId)});
    }

    /**
     * Missing fields become 0 or an empty string through optLong and optString; ReviewDateTime is
     * stored as CreatedOn and IsDirty is set to false.
     */
    public final void insertReview(long eventId, JSONObject obj){

        ContentValues vals = new ContentValues();
        vals.put("EventId", eventId);
        vals.put("Rating", obj.optLong("Rating"));
        vals.put("ReviewTitle", obj.optString("ReviewTitle"));
        vals.put("ReviewText", obj.optString("ReviewText"));
        vals.put("CreatedOn", obj.optLong("ReviewDateTime"));
        vals.put("IsDirty", false);

        Database db = DatabaseFactory.getAppDatabase();

        db.insert("EventReviews", vals);

        // The event row is looked up by the eventId argument.
        Cursor c = db.query("Events", new String[] {"NumberOfReviews", "AverageRating"}, "EventId=?", new String[]{String.valueOf(eventId)}, null, null, null);
        long numberOfReviews = 0;
        // AverageRating is read as a double, so any fractional part is kept.
        double averageReviews = 0;

        try {
            // When no Events row matches, both counters stay 0 and the update below touches no
            // row.
            c.moveToFirst();
            if (!c.isAfterLast()) {
                numberOfReviews = c.getLong(c.getColumnIndex("NumberOfReviews"));
                averageReviews = c.getDouble(c.getColumnIndex("AverageRating"));


            }
        } finally {
            c.close();
        }
            vals.clear();
            vals.put("NumberOfReviews", numberOfReviews + 1);
            // Running mean: (old average × old count + rating) / (old count + 1). For example, an
            // average of 4.0 over 2 reviews plus a rating of 1 gives (8 + 1) / 3 = 3.0.
            vals.put("AverageRating", (averageReviews * numberOfReviews + obj.optLong("Rating")) / (numberOfReviews + 1));
            DatabaseFactory.getAppDatabase().update("Events", vals, "EventId=?", new String[]{String.valueOf(eventId)});

    }

    public void deleteOldReviews(long eventId){
        // The where clause limits the removal to reviews of eventId.
        DatabaseFactory.getAppDatabase().delete("EventReviews", "EventId=?", new String[]{String.valueOf(eventId)});
    }

    @Override
    public JSONObject doInBackground(Long... params) {

        // The event id from params[0] is sent as the vid query value, together with a fixed count
        // of 999.
        String url = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Event.svc/reviews?vid=" +
                params[0] + "&count=999";

        InputStream stream = null;
        // A null stream ends the task with nothing stored.
        stream = Utils.download(url);

        if(stream == null)
            return null;

        try {
            // The body is read as gzip; any exception from here on, such as a body that isn't gzip
            // or invalid JSON, is swallowed by the empty catch and leaves the stored reviews
            // untouched.
            GZIPInputStream gzipInputStream = new GZIPInputStream(stream);
            String response = Utils.streamToString(gzipInputStream);
            Utils.closeStream(stream);
            long eventId = params[0];
            // Reviews are saved under the id of the model ModelCore returns for params[0]; if that
            // request throws, the catch ends the task.
            Event event = (Event)ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);

            JSONObject object = new JSONObject(response);

            JSONArray reviews = object.getJSONArray(JSON_REVIEWS);

            saveReviews(event.getId(), object);

        } catch (final Exception e) {
        }

        return null;
    }

    @Override
    public void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        // Runs whether or not the download and save succeeded.
        callback.finished();
    }

    public interface EventReviewCallback{
        void finished();
    }

}
