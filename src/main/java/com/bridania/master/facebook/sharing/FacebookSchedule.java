/*
 * Models a shared schedule as a list of event ids and moves it between forms: a comma-separated
 * string used for both a share Intent extra and the event_ids TEXT column, a JSON array inside the
 * data object, and a cursor row. joinEventIds and splitEventIds are the two halves of the string
 * form, so whatever one writes the other must read back.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.PreferencesFactory;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSchedule extends FacebookObject {

    public static final String KEY_TABLE = "FacebookShareSchedule";
    public static final String OBJECT_KEY = "schedule";

    /**
     * Event ids in the schedule; may be null until a constructor or load method sets it, and
     * joinEventIds treats null like an empty list.
     */
    public List<Long> event_ids;

    public FacebookSchedule() {
    }

    public FacebookSchedule(List<Long> event_ids) {
        this.event_ids = event_ids;
    }

    public FacebookSchedule(JSONObject jObj) {
        loadFromJSON(jObj);
    }

    /**
     * Puts a comma only between elements, so [3, 7, 9] becomes "3,7,9" and a single id 5 becomes
     * "5"; null or empty input gives an empty string.
     */
    public static String joinEventIds(List<Long> event_ids) {
        StringBuilder sb = new StringBuilder();
        if (null != event_ids && event_ids.size() > 0) {
            for (int i = 0; i < event_ids.size(); i++) {
                sb.append(event_ids.get(i));
                if (i+1 < event_ids.size()) {
                    sb.append(',');
                }
            }
        }
        return sb.toString();
    }

    /**
     * Reverses joinEventIds: "3,7,9" yields [3, 7, 9], and null or empty input yields an empty,
     * non-null list. Each piece goes through Long.valueOf, so a piece with spaces or letters
     * throws NumberFormatException to the caller.
     */
    public static List<Long> splitEventIds(String ids) {
        List<Long> event_ids = new ArrayList<>();

        if (ids != null && !"".equalsIgnoreCase(ids)) {
            String[] ID = ids.split(",");

            for (String id : ID) {
                event_ids.add(Long.valueOf(id));
            }
        }

        return event_ids;
    }

    public static FacebookObject createFromShareIntent(Intent shareIntent) {
        FacebookSchedule schedule = new FacebookSchedule();
        String type = shareIntent.getStringExtra("intent_facebook_object");

        // Only an Intent tagged with this class's type string is read; any other type yields null.
        if (!type.equalsIgnoreCase(schedule.getTypeString())) {
            return null;
        }

        schedule.id = shareIntent.getStringExtra("facebook_object_id");
        schedule.event_ids = splitEventIds(shareIntent.getStringExtra("event_ids"));

        return schedule;
    }

    /**
     * Writes the three extras that createFromShareIntent reads back, with the ids joined into one
     * string.
     */
    public static Intent createShareIntent(FacebookSchedule schedule) {
        Intent shareIntent = new Intent();

        shareIntent.putExtra("intent_facebook_object", schedule.getTypeString());
        shareIntent.putExtra("event_ids", joinEventIds(schedule.event_ids));
        shareIntent.putExtra("facebook_object_id", schedule.id);

        return shareIntent;
    }

    @Override
    public boolean equals(Object object)
    {
        // Two schedules match on id compared case-insensitively, whatever their event lists;
        // anything that is not a schedule is left to the parent's equals.
        boolean sameSame = (object instanceof FacebookSchedule);

        if (sameSame) {
            FacebookSchedule fs = (FacebookSchedule) object;
            sameSame = id.equalsIgnoreCase(fs.id);
        } else {
            sameSame = super.equals(object);
        }

        return sameSame;
    }

    @Override
    public void getDataContentValues(ContentValues values) {
        values.put("event_ids", joinEventIds(event_ids));
    }

    @Override
    public JSONObject getDataInnerJSONObject() {
        JSONObject dataObj = new JSONObject();

        try {
            // The JSONException is swallowed, so on failure the returned object simply lacks the
            // event_ids key.
            dataObj.put("event_ids", new JSONArray(event_ids));
        } catch (JSONException ignored) {
        }

        return dataObj;
    }

    @Override
    public String getDataSqlCreateString() {
        // Column definition fragment ending in a comma, so it cannot be the last item of the
        // statement it is placed into.
        return "event_ids TEXT,";
    }

    @Override
    public String getImageUrl() {
        return PreferencesFactory
                .getActiveSocialPreferences()
                .getFacebookShareScheduleImageUrl();
    }

    @Override
    public FacebookObject getModel() {
        return new FacebookSchedule();
    }

    @Override
    public Model.ModelType getModelType() {
        return Model.ModelType.FACEBOOK_LOCATION;
    }

    @Override
    public String getShareTitle() {
        // For a festival name of Summer Fest the title reads "My Summer Fest Schedule".
        return TextHelper.newBuilder("My ")
               .append(PreferencesFactory.getGlobalPreferences().getFestivalName())
               .append(" Schedule")
               .toString();
    }

    @Override
    public String getTableName() {
        return KEY_TABLE;
    }

    @Override
    public Type getType() {
        return FacebookObject.Type.Schedule;
    }

    @Override
    public String getTypeString() {
        return "FacebookSchedule";
    }

    @Override
    public void loadDataFromJSON(JSONObject jObj) {
        if (jObj == null) {
            return;
        }

        try {
            // A missing event_ids array leaves the current list untouched; if an element is not a
            // number, the catch ends the loop, keeping the ids read so far.
            JSONArray event_ids_array = jObj.optJSONArray("event_ids");

            if (event_ids_array != null) {
                event_ids = new ArrayList<>(event_ids_array.length());

                for (int i = 0; i < event_ids_array.length(); i++) {
                    event_ids.add(event_ids_array.getLong(i));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the passed object rather than this one, reading the same comma-separated column that
     * getDataContentValues writes.
     */
    @Override
    public void loadDataModel(Cursor cursor, FacebookObject socialObject) {
        ((FacebookSchedule) socialObject).event_ids = splitEventIds(readString(cursor, "event_ids"));
    }
}
