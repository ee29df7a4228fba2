/*
 * Stores and reads users' shared locations in the Parse "Location" class, where facebook_id
 * identifies the owner. Writes go through createOrUpdateLocationShare. triggerLocationSharePush
 * feeds it a fresh position, but only while the user is logged in to Facebook and the sharing flag
 * in global preferences is on. toggleLocationSharing flips that flag, then either deletes the
 * user's rows or requests a location to push. Reads come in callback forms, which run the query in
 * the background, and blocking forms, which run it on the calling thread.
 */
package com.bridania.master.sharing;

import android.content.Context;
import android.location.Location;

import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.LocationRequestUtil;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class LocationShareManager {
    public interface RetrieveFriendsLocationSharesCallback {
        void onSuccess(List<LocationShare> locationShares);
        void onFailure();
    }

    public interface RetrieveLocationShareCallback {
        void onSuccess(LocationShare locationShare);
        void onFailure();
    }


    /**
     * Keeps a single row per user: updates the first stored row's coordinates and deletes any
     * further rows, saves the given share as a new row when none exists, and does nothing when
     * the lookup fails.
     */
    public static void createOrUpdateLocationShare(final LocationShare locationShare) {
        ParseQuery<ParseObject> locationQuery = ParseQuery.getQuery("Location");
        locationQuery.whereEqualTo("facebook_id", locationShare.facebook_id);
        locationQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> rows, ParseException e) {
                if (e != null || rows == null) {
                    return;
                }
                if (rows.isEmpty()) {
                    ParseObject locationObj = LocationShare.toParseObject(locationShare);
                    locationObj.saveInBackground();
                    return;
                }
                // The first row supplies the objectId, so toParseObject produces an object that
                // updates that existing row instead of inserting another one; only the coordinates
                // come from the new share.
                LocationShare result = LocationShare.toLocationShare(rows.get(0));
                result.latitude = locationShare.latitude;
                result.longitude = locationShare.longitude;

                ParseObject locationObj = LocationShare.toParseObject(result);
                locationObj.saveInBackground();

                // Example: three rows for one user leave row 0 updated and rows 1 and 2 deleted.
                // The subList is copied because it is only a view backed by rows.
                if (rows.size() > 1) {
                    ParseObject.deleteAllInBackground(new ArrayList<>(rows.subList(1, rows.size())));
                }
            }
        });
    }

    /**
     * Deletes every row stored for the current Facebook id; a failed lookup is ignored.
     */
    public static void removeMySharedLocation() {
        String facebook_id = FacebookUtil.getFacebookId();
        if (facebook_id != null) {
            ParseQuery<ParseObject> locationQuery = ParseQuery.getQuery("Location");
            locationQuery.whereEqualTo("facebook_id", facebook_id);
            locationQuery.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> rows, ParseException e) {
                    if (e == null && rows != null && !rows.isEmpty()) {
                        ParseObject.deleteAllInBackground(rows);
                    }
                }
            });
        }
    }

    /**
     * A query error reports onFailure; otherwise each returned row becomes a LocationShare, so an
     * id with no row simply does not appear in the list.
     */
    public static void retrieveFriendsLocations(List<String> friend_facebook_ids, final RetrieveFriendsLocationSharesCallback callback) {
        ParseQuery<ParseObject> eventCountQuery = ParseQuery.getQuery("Location");
        eventCountQuery.whereContainedIn("facebook_id", friend_facebook_ids);
        eventCountQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> result, ParseException e) {
                if (e == null) {
                    callback.onSuccess(LocationShare.toFriendLocationShares(result));
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    public static List<LocationShare> retrieveFriendsLocationsByFriends(List<FacebookFriend> friends) {
        List<LocationShare> locationShares = new ArrayList<>();
        // Null or empty input returns an empty list without running a query, while a failed query
        // makes retrieveFriendsLocationsByIds return null, so callers must handle both results.
        if (friends != null && friends.size() > 0) {
            List<String> friend_facebook_ids = new ArrayList<>(friends.size());
            for (FacebookFriend friend : friends) {
                friend_facebook_ids.add(friend.id);
            }
            locationShares = retrieveFriendsLocationsByIds(friend_facebook_ids);
        }
        return locationShares;
    }

    public static void retrieveFriendsLocationsByFriends(List<FacebookFriend> friends, final RetrieveFriendsLocationSharesCallback callback) {
        // For null or empty input no query runs and the callback is never invoked.
        if (friends != null && friends.size() > 0) {
            List<String> friend_facebook_ids = new ArrayList<>(friends.size());
            for (FacebookFriend friend : friends) {
                friend_facebook_ids.add(friend.id);
            }
            retrieveFriendsLocations(friend_facebook_ids, callback);
        }
    }

    public static List<LocationShare> retrieveFriendsLocationsByIds(List<String> ids) {
        ParseQuery<ParseObject> eventCountQuery = ParseQuery.getQuery("Location");
        eventCountQuery.whereContainedIn("facebook_id", ids);
        try {
            // find() blocks the calling thread until the query returns, so this overload must run
            // off the main thread.
            List<ParseObject> parseObjects = eventCountQuery.find();
            List<LocationShare> locationShares = LocationShare.toFriendLocationShares(parseObjects);
            return locationShares;
        } catch (ParseException e) {
        }
        return null;
    }

    public static void retrieveLocation(String facebookId, final RetrieveLocationShareCallback callback) {
        ParseQuery<ParseObject> locationQuery = ParseQuery.getQuery("Location");
        locationQuery.whereEqualTo("facebook_id", facebookId);
        locationQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> result, ParseException e) {
                // Success requires exactly one row, so both no row and duplicates that
                // createOrUpdateLocationShare has not yet removed are reported as onFailure.
                if (e == null && result != null && result.size() == 1) {
                    ParseObject locationObj = result.get(0);
                    LocationShare locationShare = LocationShare.toLocationShare(locationObj);
                    callback.onSuccess(locationShare);
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    public static LocationShare retrieveLocation(String facebookId) {
        ParseQuery<ParseObject> eventCountQuery = ParseQuery.getQuery("Location");
        eventCountQuery.whereEqualTo("facebook_id", facebookId);
        try {
            List<ParseObject> parseObjects = eventCountQuery.find();
            // Same one-row rule as the callback form; any other count, or a query error, yields
            // null.
            if (parseObjects != null && parseObjects.size() == 1) {
                ParseObject locationObj = parseObjects.get(0);
                LocationShare locationShare= LocationShare.toLocationShare(locationObj);
                return locationShare;
            }
        } catch (ParseException e) {
        }
        return null;
    }

    public static void triggerLocationSharePush(final Location location) {
        // Both checks run on the caller's thread before any work starts, and nothing happens when
        // either is false.
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() && LocationShareManager.isSharingLocation()) {
            // createOrUpdateLocationShare itself queries in the background, so this thread only
            // builds the share and starts that query.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String facebook_id = FacebookUtil.getFacebookId();
                    if (facebook_id != null) {
                        try {
                            LocationShare friendLocation = new LocationShare();
                            friendLocation.facebook_id = facebook_id;
                            friendLocation.latitude = location.getLatitude();
                            friendLocation.longitude = location.getLongitude();
                            createOrUpdateLocationShare(friendLocation);
                        } catch (NullPointerException ex) {
                            // no location
                        }
                    }
                }
            }).start();
        }
    }


    public static void toggleLocationSharing(Context context) {
        boolean isSharing = isSharingLocation();
        if (isSharing) {
            // The flag is cleared before the rows are deleted; removeMySharedLocation skips the
            // delete when no Facebook id is available.
            setSharingLocation(false);
            removeMySharedLocation();
        } else {
            // The flag is set before the location arrives; if onError fires, nothing is pushed and
            // the flag stays on.
            setSharingLocation(true);
            // try to get location somehow
            LocationRequestUtil.requestLocationClient(context, new LocationRequestUtil.LocationCallback() {
                @Override
                public void onRetrieved(Location location) {
                    triggerLocationSharePush(location);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    public static boolean setSharingLocation(boolean sharingLocation) {
        // Returns whatever the preferences setter reports.
        return PreferencesFactory.getGlobalPreferences().setSharingLocation(sharingLocation);
    }

    public static boolean isSharingLocation() {
        return PreferencesFactory.getGlobalPreferences().isSharingLocation();
    }

    public static boolean isSharingLocationAvailable() {
        // Reads isSharingLocationEnabled, a different preference from the isSharingLocation flag
        // that toggleLocationSharing flips.
        return PreferencesFactory.getGlobalPreferences().isSharingLocationEnabled();
    }

}
