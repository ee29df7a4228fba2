/*
 * Models one user's shared location as a row of the Parse "Location" class, keyed by facebook_id.
 * toLocationShare and toFriendLocationShares turn query results into instances, and toParseObject
 * turns an instance back into a row for saving. The Parcelable methods let instances travel
 * between Android components, writing and reading the fields in one fixed order.
 */
package com.bridania.master.sharing;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.PreferencesFactory;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.List;

public class LocationShare extends Model implements Parcelable {

    /**
     * The output keeps the order of the input rows, and the list is presized to the row count.
     */
    public static List<LocationShare> toFriendLocationShares(List<ParseObject> parseObjects) {
        List<LocationShare> locationShares = new ArrayList<>(parseObjects.size());
        for (ParseObject parseObject : parseObjects) {
            LocationShare ls = toLocationShare(parseObject);
            if (ls != null) {
                locationShares.add(ls);
            }
        }
        return locationShares;
    }


    public static LocationShare toLocationShare(ParseObject parseObject) {
        LocationShare ls = new LocationShare();
        // updatedAt becomes epoch milliseconds through Date.getTime; the geopoint is read twice,
        // once for each coordinate.
        ls.objectId = parseObject.getObjectId();
        ls.facebook_id = parseObject.getString("facebook_id");
        ls.latitude = parseObject.getParseGeoPoint("location").getLatitude();
        ls.longitude = parseObject.getParseGeoPoint("location").getLongitude();
        ls.updatedAt = parseObject.getUpdatedAt().getTime();

        return ls;
    }


    public String objectId;
    public String facebook_id;
    public double latitude;
    public double longitude;
    public long updatedAt;

    /* default constructor */
    public LocationShare() {
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.LOCATION_SHARE;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof LocationShare) {
            LocationShare comparison = (LocationShare) o;

            // Two shares are equal when either the objectId or the facebook_id matches, ignoring
            // case, so two rows of the same user with different object ids compare equal.
            // Otherwise Object identity decides.
            if (comparison.objectId.equalsIgnoreCase(objectId)
                    || comparison.facebook_id.equalsIgnoreCase(facebook_id)) {
                return true;
            }
        }

        return super.equals(o);
    }


    /**
     * The id, width and height are appended in that order; for example, width 100 and height 50
     * give a path ending in /picture?width=100&height=50.
     */
    public String getProfileImageUrl(int width, int height) {
        //http://graph.facebook.com/facebook_id/picture?width=100&height=100
        return TextHelper.newBuilder("http://graph.facebook.com/").append(facebook_id).append("/picture?width=").append(width).append("&height=").append(height).toString();
    }

    // utilities for serializing the LocationShare
    public static ParseObject toParseObject(LocationShare locationShare) {
        ParseObject locationObj = new ParseObject("Location");
        // The object id is set only when present, so Parse saves a share without one as a new row
        // and a share with one as an update of that row.
        if (!TextUtils.isEmpty(locationShare.objectId)) {
            locationObj.setObjectId(locationShare.objectId);
        }
        locationObj.put("facebook_id", locationShare.facebook_id);
        locationObj.put("location", new ParseGeoPoint(locationShare.latitude, locationShare.longitude));
        // The device type is stored as its decimal string; updatedAt is not written.
        locationObj.put("device_id", String.valueOf(PreferencesFactory.getGlobalPreferences().getAppDeviceType()));

        return locationObj;
    }


    // Parcelable methods
    /////////////////////
    public LocationShare(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; changing one side
        // without the other scrambles the values.
        objectId = in.readString();
        facebook_id = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        updatedAt = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(facebook_id);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(updatedAt);
    }

    public static final Parcelable.Creator<LocationShare> CREATOR = new Parcelable.Creator<LocationShare>() {
        public LocationShare createFromParcel(Parcel in) {
            return new LocationShare(in);
        }

        public LocationShare[] newArray(int size) {
            return new LocationShare[size];
        }
    };


}
