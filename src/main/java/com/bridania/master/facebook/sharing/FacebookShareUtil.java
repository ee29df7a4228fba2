/*
 * Reads locally stored shares and asks the Facebook Graph API for the user's friends.
 * getFriendsSharingEvent builds on getSharedSchedules, turning each stored schedule that lists a
 * given event into a friend entry. Both database readers load every row of their table in
 * descending friend_name order.
 */
package com.bridania.master.facebook.sharing;

import android.database.Cursor;
import android.os.Bundle;

import com.bridania.master.database.DatabaseFactory;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookShareUtil {
    public static List<FacebookFriend> getFriendsSharingEvent(Long evtId) {
        List<FacebookSchedule> schedules = getSharedSchedules();
        List<FacebookFriend> friends = new ArrayList<>();

        // Scans every schedule, loaded fresh from the database on each call; results keep the
        // query's descending friend_name order.
        for (FacebookSchedule fs : schedules) {
            if (fs.event_ids.contains(evtId)) {
                FacebookFriend ff = new FacebookFriend();
                ff.id = fs.friend_id;
                ff.name = fs.friend_name;
                ff.cover = fs.friend_cover;
                friends.add(ff);
            }
        }

        return friends;
    }

    public static List<FacebookGeneral> getSharedGenerals() {
        List<FacebookGeneral> generalList = new ArrayList<>();
        Cursor cursor = DatabaseFactory.getAppDatabase()
                .rawQuery("SELECT * FROM FacebookGeneralShare ORDER BY friend_name DESC");

        if (null != cursor) {

            // moveToFirst is false for an empty table, so the do-while body never runs and an
            // empty list comes back.
            if (cursor.moveToFirst()) {
                do {
                    generalList.add((FacebookGeneral) new FacebookGeneral().loadModel(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return generalList;
    }

    public static List<FacebookSchedule> getSharedSchedules() {
        List<FacebookSchedule> scheduleList = new ArrayList<>();
        Cursor cursor = DatabaseFactory.getAppDatabase()
                .rawQuery("SELECT * FROM " + FacebookSchedule.KEY_TABLE + " ORDER BY friend_name DESC");

        if (null != cursor) {
            // The finally closes the cursor even if loading a row throws, though that exception
            // still reaches the caller.
            try {

                if (cursor.moveToFirst()) {
                    do {
                        scheduleList.add((FacebookSchedule) new FacebookSchedule().loadModel(cursor));
                    } while (cursor.moveToNext());
                }

            } finally {
                cursor.close();
            }
        }

        return scheduleList;
    }

    public static List<FacebookFriend> retrieveFacebookFriends() {
        // Blocks on executeAndWait, so it needs a background thread, since Android forbids network
        // calls on the main thread. Asks only for name and id, and reads just the data array of
        // the first response page.
        GraphRequest friendsRequest = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), null);

        try {
            Bundle b = new Bundle();
            b.putString("fields", "name,id");
            friendsRequest.setHttpMethod(HttpMethod.GET);
            friendsRequest.setParameters(b);

            GraphResponse graphResponse = friendsRequest.executeAndWait();
            if (graphResponse.getError() == null) {
                List<FacebookFriend> friendsList = new ArrayList<>();
                JSONObject jsonObject = graphResponse.getJSONObject();

                JSONArray jsonArray = jsonObject.getJSONArray("data");
                JSONObject jsonObj;

                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObj = jsonArray.getJSONObject(i);
                    friendsList.add(new FacebookFriend(jsonObj));
                }

                return friendsList;
            }
        } catch (Exception e) {
        }

        // Null, rather than an empty list, signals a Graph error or any exception, such as a
        // missing data array; an empty list means the call worked but returned no friends.
        return null;
    }
}
