/*
 * Keeps the signed-in user's scheduled event ids mirrored in a cloud "Schedule" table and reads
 * friends' schedules back from it. Pushes are debounced: each trigger cancels the pending Timer
 * and starts a new one that fires after ten seconds, then looks up the user's existing row and
 * updates it or saves a new one. Reads either block with find() or report through a callback.
 * Friend schedules are fetched by collecting Facebook ids, querying rows whose facebook_id is
 * among them, and optionally keeping only those that list a given event id.
 */
package com.bridania.master.sharing;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import app.schedule.share.ScheduleFindCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleShareManager {

    public static ScheduleShareManager sInstance;
    public static Timer schedulePushTimer = null;

    /**
     * Creates the shared instance on the first call; later calls return the same object unless
     * setInstance replaced it.
     */
    public static ScheduleShareManager getInstance() {
        if (sInstance == null) {
            setInstance(new ScheduleShareManager());
        }

        return sInstance;
    }

    public static void setInstance(ScheduleShareManager instance) {
        sInstance = instance;
    }

    /**
     * Cancel the push to the server that packages up the user's schedule
     */
    public static void cancelSchedulePush() {
        // The field is cleared after cancelling because a cancelled Timer cannot take new tasks,
        // so the next trigger must build a fresh one.
        if (schedulePushTimer != null) {
            schedulePushTimer.cancel();
            schedulePushTimer = null;
        }
    }

    /**
     * Ensures the most recent version of our schedule data are live in the Parse cloud
     */
    public static void triggerSchedulePush() {
        // Pushing needs both a Facebook login and the sharing preference; if neither this nor the
        // sync condition below holds, any pending push is dropped.
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() &&
                ScheduleShareManager.isSharingSchedule()) {

            // Cancelling first makes repeated triggers collapse: three calls two seconds apart
            // leave one push, ten seconds after the last call.
            ScheduleShareManager.cancelSchedulePush();

            schedulePushTimer = new Timer();
            schedulePushTimer.schedule(new TimerTask() {
                public void run() {
                    // The task runs on the Timer's own background thread, so the database read and
                    // lookup below do not block the caller; with no Facebook id nothing is sent.
                    String faceId = FacebookUtil.getFacebookId();

                    if (faceId != null) {

                        Schedule schedule = new Schedule();
                        List<Long> eventIds = ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase());
                        schedule.event_ids = new ArrayList<>();

                        for (long eventId : eventIds) {
                            String logStr = "EventId long: " + eventId;
                            logStr += ", EventId int: " + (int) eventId;

                            schedule.event_ids.add(eventId);
                        }

                        schedule.facebook_id = faceId;

                        ScheduleShareManager.createOrUpdateSchedule(schedule);
                    }
                }
            }, 10000);
        }
        else if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NOVA &&
                PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            // Any pending push is cancelled before the timer is replaced.
            cancelSchedulePush();

            schedulePushTimer = new Timer();
            schedulePushTimer.schedule(new TimerTask() {
                public void run() {
                }
            }, 10000);
        }
        else {
            cancelSchedulePush();
        }
    }

    /**
     * Needs to be called from background thread
     */
    public static List<Schedule> retrieveAllSchedulesWithMatchingEventId(long matchingEventId) {
    	// Blocks on a network query, which is why it must run off the main thread.
    	return retrieveSchedulesFromFriendsWithMatchingEventId(matchingEventId, FacebookShareUtil.retrieveFacebookFriends());
    }

    /**
     * Synchronous lookup of one user's row; it returns a schedule only when exactly one row
     * matches, and null for none, several, or a ParseException.
     */
    public static Schedule retrieveSchedule(String facebookId) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Schedule");
        query.whereEqualTo("facebook_id", facebookId);

        try {
            List<ParseObject> parseObjects = query.find();
            if (parseObjects != null && parseObjects.size() == 1) {
                return Schedule.toSchedule(parseObjects.get(0));
            }
        } catch (ParseException e) {
        }

        return null;
    }

	/**
	 * Needs to be called from background thread
	 */
	public static List<Schedule> retrieveAllFriendsSchedules() {
		return retrieveFriendsSchedulesByFriends(FacebookShareUtil.retrieveFacebookFriends());
	}

    /**
     * Null or empty friends give an empty list without a query; otherwise the result is whatever
     * the id query returns, which is null if that query failed.
     */
    public static List<Schedule> retrieveFriendsSchedulesByFriends(List<FacebookFriend> friends) {
        List<Schedule> friendsSchedulesWithMatchingEventId = new ArrayList<Schedule>();
        if (friends != null && friends.size() > 0) {
            List<String> friendFacebookIds = new ArrayList<String>(friends.size());
            for (FacebookFriend user : friends) {
                friendFacebookIds.add(user.id);
            }

            friendsSchedulesWithMatchingEventId = retrieveFriendsSchedulesByIds(friendFacebookIds);

        }

        return friendsSchedulesWithMatchingEventId;
    }

    /**
     * Asynchronous form of the id query: a ParseException leads to onFailure, otherwise the rows
     * are converted and passed to onSuccess.
     */
    public static void retrieveFriendsSchedules(List<String> friendsFacebookIds, final RetrieveFriendsSchedulesCallback callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Schedule");
        query.whereContainedIn("facebook_id", friendsFacebookIds);

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    callback.onSuccess(Schedule.toFriendSchedules(parseObjects));
                } else {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Blocking query for all rows whose facebook_id is in the list; a ParseException makes it
     * return null rather than an empty list.
     */
    public static List<Schedule> retrieveFriendsSchedulesByIds(List<String> friendsFacebookIds) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Schedule");
        query.whereContainedIn("facebook_id", friendsFacebookIds);

        try {
            List<ParseObject> parseObjects = query.find();
            return Schedule.toFriendSchedules(parseObjects);
        } catch (ParseException e) {
            return null;
        }
    }

    public static List<Schedule> retrieveSchedulesFromFriendsWithMatchingEventId(long matchingEventId, List<FacebookFriend> friends) {
    	List<Schedule> schedules = retrieveFriendsSchedulesByFriends(friends);
    	
    	List<Schedule> schedulesWithMatchingEventId = getSchedulesWithMatchingEventId(matchingEventId, schedules);
    	
    	return schedulesWithMatchingEventId;
    }

	/**
	 * Returns null when given null, otherwise a new list of the schedules whose event_ids contain
	 * the id; the long is boxed to Long, so it compares equal to stored Long values, e.g. 42L
	 * matches a list holding 42L.
	 */
	public static List<Schedule> getSchedulesWithMatchingEventId(long matchingEventId, List<Schedule> schedules) {
		List<Schedule> schedulesWithMatchingEventId = null;
    	if(schedules != null) {
    		schedulesWithMatchingEventId = new ArrayList<Schedule>();
    	
			for (Schedule friendsSchedule : schedules) {
				
				if(friendsSchedule.event_ids.contains(matchingEventId)) {
					schedulesWithMatchingEventId.add(friendsSchedule);	
				}
			}
		}
		return schedulesWithMatchingEventId;
	}

    /**
     * Asynchronous upsert keyed by facebook_id; ScheduleFindCallback decides which callback method
     * runs.
     */
    public static void createOrUpdateSchedule(final Schedule schedule) {
        final String facebookId = schedule.facebook_id;

        RetrieveScheduleCallback callback = new RetrieveScheduleCallback() {
            @Override
            public void onSuccess(Schedule retrievedSchedule) {
                // The freshly built event ids are copied onto the retrieved schedule, so that
                // schedule, not the local one, is what gets saved.
                retrievedSchedule.event_ids = schedule.event_ids;
                Schedule.toParseObject(retrievedSchedule).saveInBackground();
            }

            @Override
            public void onFailure() {
                // The locally built schedule is saved instead when the lookup reports failure.
                Schedule.toParseObject(schedule).saveInBackground();
            }
        };

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Schedule");
        query.whereEqualTo("facebook_id", facebookId);
        query.findInBackground(new ScheduleFindCallback(callback));
    }

    public static boolean setSharingSchedule(boolean isSharingSchedule) {
        return PreferencesFactory.getGlobalPreferences().setSharingSchedule(isSharingSchedule);
    }

    public static boolean isSharingSchedule() {
        return PreferencesFactory.getGlobalPreferences().isSharingSchedule();
    }

    public static boolean isSharingScheduleAvailable() {
        return PreferencesFactory.getGlobalPreferences().isSharingScheduleEnabled();
    }

    /**
     * Result of a single-schedule lookup, used by createOrUpdateSchedule.
     */
    public interface RetrieveScheduleCallback {
        public void onSuccess(Schedule retrievedSchedule);
        public void onFailure();
    }

    public interface RetrieveFriendsSchedulesCallback {
        public void onSuccess(List<Schedule> schedules);
        public void onFailure();
    }

}
