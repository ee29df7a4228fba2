package com.bridania.master.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import androidx.fragment.app.FragmentActivity;

import com.bridania.master.social.SocialTestCase;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookObject;
import com.bridania.master.facebook.sharing.FacebookSchedule;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.facebook.AccessToken;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class FacebookTest extends SocialTestCase {

    @Test
    public void signInStateFollowsTheFacebookTokenAndLogoutClearsTheSyncLogin() throws Exception {
        FragmentActivity screen = (FragmentActivity) startApp();
        FacebookFragment facebook = FacebookFragment.getInstance(screen.getSupportFragmentManager());
        app.settle("facebook fragment");
        assertTrue(facebook.isAdded());
        assertFalse(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn());

        // Setting the SDK's current token, with no app preference touched, is what turns
        // isFacebookLoggedIn true.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", context().getString(com.bridania.master.R.string.facebook_app_id),
                "fb-user-1", null, null, null, null, null, null, null, null));
        assertTrue(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn());
        assertEquals("fb-token", FacebookUtil.getAccessToken());

        // A schedule sync signed in through Facebook ends with the Facebook session.
        AppPreferences prefs = PreferencesFactory.getActiveAppPreferences();
        // With sync signed in but no user name set, logout clears the sync login.
        prefs.setSyncLoggedIn(true);
        facebook.logout();
        assertFalse(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn());
        assertNull(FacebookUtil.getAccessToken());
        assertFalse(prefs.isSyncLoggedIn());

        // One signed in with a user name and password stays.
        prefs.setSyncLoggedIn(true);
        // With a user name set, the sync login counts as user and password, and logout leaves it
        // in place.
        prefs.setSyncUsername("ana@example.org");
        facebook.logout();
        assertTrue(prefs.isSyncLoggedInWithUserPass());
    }

    @Test
    public void aFriendsSharedScheduleNamesTheFriendOnItsEventsOnly() throws Exception {
        startApp();
        FacebookSchedule shared = (FacebookSchedule) FacebookSchedule.createFromShareIntent(
                FacebookSchedule.createShareIntent(new FacebookSchedule(Arrays.asList(101L, 104L))));
        shared.id = "share-1";
        ContentValues row = shared.getContentValues(new ContentValues());
        // The friend columns are added onto the schedule's own values before the insert.
        row.put("friend_id", "fb-friend-2");
        row.put("friend_name", "Ana");
        DatabaseFactory.getAppDatabase().insert(FacebookSchedule.KEY_TABLE, row);

        List<FacebookFriend> friends = FacebookShareUtil.getFriendsSharingEvent(104L);
        assertEquals(1, friends.size());
        assertEquals("Ana", friends.get(0).name);
        // Event 102 is not in the shared list of 101 and 104, so no friend shares it.
        assertTrue(FacebookShareUtil.getFriendsSharingEvent(102L).isEmpty());
    }
}
