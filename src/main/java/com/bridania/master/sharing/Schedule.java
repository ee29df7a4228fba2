/*
 * Models one user's list of event ids as a row of the Parse "Schedule" class, keyed by
 * facebook_id. toSchedule and toFriendSchedules convert query results into instances, and
 * toParseObject converts an instance back into a row. Both Parse conversions drop duplicate ids.
 * The Parcelable methods pack the id list into a single comma-separated string.
 */
package com.bridania.master.sharing;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridania.master.preferences.PreferencesFactory;
import com.parse.ParseObject;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.List;

public class Schedule implements Parcelable {

    public static List<Schedule> toFriendSchedules(List<ParseObject> parseObjects) {
        List<Schedule> schedules = new ArrayList<>(parseObjects.size());
        for (ParseObject parseObject : parseObjects) {
            Schedule sl = toSchedule(parseObject);
            if (sl != null) {
                schedules.add(sl);
            }
        }
        return schedules;
    }


    public static Schedule toSchedule(ParseObject parseObject) {
        Schedule sl = new Schedule();
        sl.objectId = parseObject.getObjectId();
        // The stored list is read as Integers and widened to long, and duplicates are dropped
        // keeping the first occurrence, so [3, 7, 3] becomes [3, 7].
        List<Integer> event_ids = parseObject.getList("event_ids");
        sl.event_ids = new ArrayList<>();
        for (Integer event_id : event_ids) {
            if (!sl.event_ids.contains((long) event_id)) {
                sl.event_ids.add((long) event_id);
            }
        }
        sl.facebook_id = parseObject.getString("facebook_id");

        return sl;
    }


    public String objectId;
    public List<Long> event_ids;
    public String facebook_id;

    public Schedule() { }

    @Override
    public boolean equals(Object o) {

        if (o instanceof Schedule) {
            Schedule comparison = (Schedule) o;

            // Same either-field rule as LocationShare.equals: a matching objectId or facebook_id,
            // ignoring case, is enough.
            if (comparison.objectId.equalsIgnoreCase(objectId)
                    || comparison.facebook_id.equalsIgnoreCase(facebook_id)) {
                return true;
            }
        }

        return super.equals(o);
    }


    public String getProfileImageUrl(int width, int height) {
        //http://graph.facebook.com/facebook_id/picture?width=100&height=100
        return TextHelper.newBuilder("http://graph.facebook.com/").append(facebook_id).append("/picture?width=").append(width).append("&height=").append(height).toString();
    }

    // utilities for serializing the Schedule
    public static ParseObject toParseObject(Schedule schedule) {
        ParseObject  scheduleObj = new ParseObject("Schedule");
        if (!TextUtils.isEmpty(schedule.objectId)) {
            scheduleObj.setObjectId(schedule.objectId);
        }

        // The objectId is applied first, but a null facebook_id still makes the method return
        // null, so callers must check the result before saving.
        String facebook_id = schedule.facebook_id;
        if (facebook_id == null) {
            return null;
        }

        scheduleObj.put("facebook_id", facebook_id);
        // Duplicates are removed again here because event_ids is a public list that can change
        // after toSchedule built it.
        List<Long> event_ids = new ArrayList<>();
        for (Long event_id : schedule.event_ids) {
            if (!event_ids.contains(event_id)) {
                event_ids.add(event_id);
            }
        }
        scheduleObj.put("event_ids", event_ids);
        scheduleObj.put("device_id", String.valueOf(PreferencesFactory.getGlobalPreferences().getAppDeviceType()));
        return scheduleObj;
    }


    // Parcelable methods
    /////////////////////
    public Schedule(Parcel in) {
        objectId = in.readString();
        String event_ids = in.readString();
        List<Long> list = new ArrayList<>();
        // An empty string reads back as an empty list; each comma-separated piece must parse as a
        // long, or Long.valueOf throws.
        if (event_ids != null && !"".equalsIgnoreCase(event_ids)) {
            String[] ids = event_ids.split(",");
            for (String id : ids) {
                list.add(Long.valueOf(id));
            }
        }
        this.event_ids = list;
        facebook_id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        // Ids are joined with commas and no trailing separator, so [5, 12] writes "5,12". A null
        // or empty list writes "", which reads back as an empty list rather than null.
        StringBuilder event_ids = new StringBuilder();
        if (this.event_ids != null && this.event_ids.size() > 0) {
            for (int ii = 0; ii < this.event_ids.size(); ii++) {
                event_ids.append(this.event_ids.get(ii));
                if ((ii + 1) < this.event_ids.size()) {
                    event_ids.append(',');
                }
            }
        }
        dest.writeString(event_ids.toString());
        dest.writeString(facebook_id);
    }

    public static final Parcelable.Creator<Schedule> CREATOR = new Parcelable.Creator<Schedule>() {
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };


}
