package com.bridania.master.proximity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;

import androidx.core.app.NotificationCompat;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.developer.RecordedRuleObject;
import com.bridania.master.developer.RecordedRuleObjectDao;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.manager.beacon.FestBeaconManager;
import com.bridania.master.proximity.manager.geofence.GeofenceManager;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.GroupStatus;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.ReactionStatus;
import com.bridania.master.proximity.models.ReactionsGroups;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.RuleStatus;
import com.bridania.master.proximity.models.TimeWindow;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.LocationRequestUtil;
import com.bridania.master.util.NotificationChannelUtils;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;

import proximity.LocationRetrievedCallback;
import proximity.ReactionSaveCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Central entry point for the proximity engine: holds the single shared instance, the geofence
 * manager and the reactions fired during the current triggerRule call.
 */
public class ProximityManager implements ProximityCallback {
    public static ProximityManager   instance;
    public static Context            appContext;

    public        GeofenceManager    geofenceManager;

    /**
     * Replaced with a new list at the start of every triggerRule call; fireGroupReactions appends
     * to it, so calling fireGroupReactions before any triggerRule call would throw on a null list.
     */
    public        ArrayList<Reaction> firedReactions;

    /**
     * Stores the context in the static appContext, so every later instance overwrites the one used
     * by the static helpers.
     */
    public ProximityManager(Context context) {
        appContext = context;
        geofenceManager = new GeofenceManager(appContext);
    }

    /**
     * Builds and posts the notification for a fired message reaction, then posts a
     * ProximityReceivedEvent on the default EventBus so listeners can refresh.
     */
    public static void showReactionNotification(long newsId, String message, int newsTypeId) {
        // Needs init to have run first; a null instance here throws before anything is shown.
        Context context = ProximityManager.getInstance().getApplicationContext();
        String festName = PreferencesFactory.getGlobalPreferences().getFestivalName();
        String channelName = context.getString(R.string.location_based_messages);

        // The channel id "presence" must match the id given to the builder below, or the
        // notification goes to a channel that does not exist on newer Android versions.
        NotificationChannelUtils.createNotificationChannel(context, "presence", channelName);

        Intent intent = NewsDetailActivity.createIntent(context, newsId, newsTypeId);

        // The news id narrowed to an int serves as both the PendingIntent request code and the
        // notification id, so two reactions whose ids collide after narrowing replace each other's
        // notification.
        int requestId = (int) newsId;

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so the
        // tap always opens the news item passed in this call.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                requestId,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "presence");

        // The message may hold HTML; it is turned into plain text so the notification shows no
        // tags.
        Spanned spannedMessage = Html.fromHtml(message);
        message = spannedMessage.toString();

        mBuilder.setSmallIcon(R.drawable.status_bar_ic).setContentTitle(festName).setContentText(message).setContentIntent(resultPendingIntent);

        Notification notification = mBuilder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // Auto cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(requestId, notification);

        EventBus.getDefault().post(new ProximityReceivedEvent());
    }

    public static boolean hasProximityFrameworkEnabled() {
        return PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled();
    }

    /**
     * Creates the shared instance only once; later calls keep the first context and geofence
     * manager.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new ProximityManager(context);
        }
    }

    /**
     * Downloads the proximity configuration and parses it in the background. The listener is never
     * called when there is no instance or the framework is disabled; on a failed download it is
     * called without parsing.
     */
    public static void fetchData(PresenceConfigDownloadListener listener) {
        if (getInstance() == null) {
            return;
        }

        if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
            ProximityClient.getProximity(new ProximityClient.ProximityResponseCallback() {
                @Override
                public void onSuccess(JSONObject config) {
                    ParseProximityTask parseTask = new ParseProximityTask(config, new ParseProximityTask.ParseProximityTaskCallback() {
                        public void onFinished() {
                            listener.onFinished();
                        }
                    });

                    parseTask.execute();
                }

                @Override
                public void onFailure(int responseCode, String error, JSONObject configJson) {
                    listener.onFinished();
                }
            });
        }
    }

    /**
     * Parses the configuration off the main thread and reports back on the main thread through the
     * callback.
     */
    public static class ParseProximityTask extends AsyncTask<Void, Void, Boolean> {
        public JSONObject                  configJson;
        public ParseProximityTaskCallback callback;

        public ParseProximityTask(JSONObject config,
                                  ParseProximityTaskCallback callback) {
            configJson = config;
            this.callback = callback;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            ProximityParser.parse(configJson);
            // Drops the reference once parsing is done so the task does not keep the whole JSON
            // alive.
            configJson = null;
            return true;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            callback.onFinished();
        }

        public interface ParseProximityTaskCallback {
            void onFinished();
        }
    }

    /**
     * Re-registers every geo rule with the geofence manager in the background; without location
     * permission it registers nothing and returns false. The callback passed in is not kept.
     */
    public static class GeofenceInitTask extends AsyncTask<Void, Void, Boolean> {

        public GeofenceInitTask(ReactionSaveCallback callback) {

        }

        @Override
        public Boolean doInBackground(Void... params) {
            Boolean results = true;

            if (!PermissionsManager.areLocationPermissionsGranted(ContextHelper.getApplicationContext())) {
                results = false;
            }
            else {
                // Remove existing geofences
                if (getInstance().geofenceManager.hasManagerEnabled() && getInstance().geofenceManager.isBound()) {
                    // Existing geofences are cleared only when the manager is enabled and bound;
                    // after that, every stored geo rule is added again.
                    getInstance().geofenceManager.removeAllRules();
                }

                // Reregister all existing geofences
                List<Rule> rules = Rule.retrieveAll();
                for (Rule rule : rules) {
                    if (rule.type == Rule.Type.geo) {
                        getInstance().geofenceManager.addRule(rule);
                    }
                }

                // Binding comes after all rules are added and before registration, so the register
                // call sees the full rule set.
                getInstance().geofenceManager.bind();

                // Register the added geofences
                getInstance().geofenceManager.registerGeofences();
            }

            return results;
        }

        @Override
        public void onPostExecute(Boolean isGPSOn) {
            // Nothing to do when finished
        }
    }

    /**
     * Fires every reaction of a completed group that passes all checks: a non-"null" message, a
     * supported type, the reaction interval, a time window with displays left, and the
     * reactions-group limits. Fired reactions are added to firedReactions.
     */
    public final void fireGroupReactions(long groupId, String ruleTypeString) {
        List<Reaction> reactions = Reaction.getReactionsWithGroupId(groupId);
        for (Reaction reaction : reactions) {
            //Null check for message
            if (reaction.type == Reaction.Type.message && reaction.plainMessage.equals("null")) {
                continue;
            }

            //Ensure we have a valid reaction.type
            if (reaction.type != Reaction.Type.message && reaction.type != Reaction.Type.msglive) {
                continue;
            }

            //Check if the reaction status exists or not
            ReactionStatus reactionStatus = ReactionStatus.getReactionStatusForReactionId(reaction.id);
            // With no saved status the timestamp starts at its default, so a first fire normally
            // passes the interval check below.
            if (reactionStatus == null) {
                reactionStatus = new ReactionStatus(reaction.id);
            }

            //Make sure this is within the specified interval
            long now = System.currentTimeMillis();
            // Measured in milliseconds; for example, with an interval of 60000 a reaction that
            // fired 30 s ago is skipped.
            long lastInterval = now - reactionStatus.timestamp;

            if (lastInterval < reaction.interval) {
                continue;
            }

            //Get valid timeWindows
            boolean hasValidWindow = false;
            List<TimeWindow> timeWindows = TimeWindow.getFilteredTimeWindows(reaction.id, now);
            // Every open window below its display cap has its count raised and saved, not just the
            // first one, so a single fire can use up displays in several windows.
            for (TimeWindow timeWindow : timeWindows) {
                if (timeWindow.displayCount < timeWindow.maxDisplays) {
                    timeWindow.displayCount++;

                    //Save updated timeWindow
                    ProximityBaseModel.createOrUpdate(timeWindow);

                    hasValidWindow = true;
                }
            }

            if (!hasValidWindow) {
                continue;
            }

            // A reactionsGroupId of 0 means the reaction has no shared display limit.
            if (reaction.reactionsGroupId != 0) {
                boolean canTriggerReaction = true;

                ReactionsGroups reactionsGroups = ReactionsGroups.getReactionsGroupsForId(reaction.reactionsGroupId);
                if (reactionsGroups != null) {
                    // maxDisplays works like this: 0 never fires, -1 has no limit, and any other
                    // value limits fires within each period of interval seconds.
                    if (reactionsGroups.maxDisplays == 0) {
                        //no
                        continue;
                    }
                    else if (reactionsGroups.maxDisplays == -1) {
                        //yes
                        reactionsGroups.firedCount++;
                        reactionsGroups.intervalStart = now;
                    }
                    else if (reactionsGroups.firedCount < reactionsGroups.maxDisplays) {
                        //yes
                        reactionsGroups.firedCount++;
                        reactionsGroups.intervalStart = now;
                    }
                    else if ((reactionsGroups.interval != -1 && now - reactionsGroups.intervalStart >= (reactionsGroups.interval * 1000)) || reactionsGroups.firedCount >= reactionsGroups.maxDisplays) {
                        // The reactions-group interval is in seconds, so it is multiplied by 1000;
                        // for example, 300 allows a new round 300000 ms after intervalStart, and
                        // -1 never opens a new round.
                        if (reactionsGroups.interval == -1 || now - reactionsGroups.intervalStart < (reactionsGroups.interval * 1000)) {
                            //no - the max count is met and we need to wait until the interval has passed
                            canTriggerReaction = false;
                        }
                        else {
                            //yes - we are past our interval, which means we should start a new interval.
                            reactionsGroups.intervalStart = now;
                            reactionsGroups.firedCount = 1;
                        }
                    }
                    else {
                        //yes
                        reactionsGroups.firedCount++;
                        reactionsGroups.intervalStart = now;
                    }

                    ProximityBaseModel.createOrUpdate(reactionsGroups);
                }

                if (!canTriggerReaction) {
                    continue;
                }
            }

            //Update reaction status
            reactionStatus.timestamp = now;
            ProximityBaseModel.createOrUpdate(reactionStatus);

            if (reaction.type == Reaction.Type.message) {
                //Save news item
                long newsId = reaction.id + TimeUtils.getCurrentTime();
                int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
                News news = new News((int) newsId, reaction.plainMessage, reaction.richMessage, TimeUtils
                        .getCurrentTime(), TimeUtils.getCurrentTime(), PreferencesFactory.getActiveAppPreferences().getOnSiteFeedTypeId(), "");
                ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(appId), News.LOADER.getTableName(), News.LOADER.getIdColumnName(), news.getContentValues
                        (new ContentValues()));

                //Show user notification
                showReactionNotification((int) newsId, reaction.plainMessage, appId);

                firedReactions.add(reaction);
            }
            else if (reaction.type == Reaction.Type.msglive) {

                // Live messages are recorded as fired right away; their content is fetched over
                // the network and saved by the ReactionSaveCallback.
                firedReactions.add(reaction);

                //grab the latest message
                ProximityClient.retrieveLiveMessage(reaction, new ReactionSaveCallback(ruleTypeString));

            }
        }
    }

    public Context getApplicationContext() {
        return appContext.getApplicationContext();
    }

    public void initializeGeofenceManager() {
        GeofenceInitTask task = new GeofenceInitTask(null);
        task.execute();
    }

    public void initializeBeaconManager() {
        boolean hasProxApp = PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled();
        boolean hasUserEnabledPresence = PreferencesFactory.getGlobalPreferences().hasUserEnabledPresence();
        if (hasProxApp && hasUserEnabledPresence) {
            if (FestBeaconManager.getInstance() == null) {
                FestBeaconManager.init(getApplicationContext());
                // The manager is moved to background when the app is in the foreground and the
                // other way round. It runs only when no beacon manager exists yet, so later calls
                // change nothing.
                if (Utils.isAppInForeground(getApplicationContext())) {
                    FestBeaconManager.getInstance().moveToBackground();
                } else {
                    FestBeaconManager.getInstance().moveToForeground();
                }
                FestBeaconManager.getInstance().updateRules();
                PreferencesFactory.getGlobalPreferences().setBeaconScanningEnabled(true);
            }
        }
    }

    /**
     * True only when the app has the framework enabled, the user has opted in, location permission
     * is granted, the device location mode is not off, and Bluetooth is on.
     */
    public boolean isPresenceEnabled() {
        boolean hasAppEnabled = PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled();
        boolean isUserOptedIn = PreferencesFactory.getGlobalPreferences().hasUserEnabledPresence();
        boolean hasLocationPermissions = PermissionsManager.areLocationPermissionsGranted(appContext);
        boolean hasRequiredPhoneSettings = false;

        int mode = Settings.Secure.LOCATION_MODE_OFF;
        try {
            mode = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        if (mode != Settings.Secure.LOCATION_MODE_OFF) {
            hasRequiredPhoneSettings = true;
        }

        boolean isBluetoothOn = Utils.hasBluetoothOn();

        return hasAppEnabled && isUserOptedIn && hasLocationPermissions && hasRequiredPhoneSettings && isBluetoothOn;
    }

    public static ProximityManager getInstance() {
        return instance;
    }

    public void stopBeaconScanning() {
        if (FestBeaconManager.getInstance() != null) {
            FestBeaconManager.getInstance().stop();
        }
    }

    public void stopGeofencing() {
        geofenceManager.unBind();
    }

    /**
     * Both preference flags are cleared before scanning and geofencing stop, so
     * initializeBeaconManager will not restart scanning afterwards.
     */
    public void stopPresence() {
        PreferencesFactory.getGlobalPreferences().setBeaconScanningEnabled(false);
        PreferencesFactory.getGlobalPreferences().setUserHasPresenceEnabled(false);

        stopBeaconScanning();
        stopGeofencing();
    }

    /**
     * Runs a triggered rule through the rules engine.
     * <p/>
     * The general logic flow is the following:
     * 1.  Look up the rule and its status (if there is no status the rule has fired 0 times)
     * 2.  For geo rules, stop if the rule mode does not match the entry/exit event
     * 3.  Stop if the rule interval has not passed since the rule last fired
     * 4.  Save the new timestamp and track the rule event
     * 5.  Update every group that contains the rule
     * - 'or' groups complete right away
     * - 'and' groups complete once all of their rules have fired within the group interval
     * - 'sequence' groups complete once all of their rules have fired in order within the group interval
     * - if the group interval has passed, a new interval starts with the current rule
     * 6.  Fire the reactions of every completed group
     * 7.  Hand the started groups, rules, fired reactions and completed groups to the location callback
     **/
    @Override
    public void triggerRule(String ruleIdString, boolean isEntry, int rssi) {
        // Nothing is recorded while the user has presence switched off, so rule intervals and
        // group progress stay as they were.
        if (!PreferencesFactory.getGlobalPreferences().hasUserEnabledPresence()) {
            return;
        }

        //Initialize our reactions
        ArrayList<Rule> rules = new ArrayList<>();
        ArrayList<Group> firedGroups = new ArrayList<>();
        ArrayList<Group> startedGroups = new ArrayList<>();
        firedReactions = new ArrayList<>();

        // Long.valueOf throws NumberFormatException when the id string is not a number.
        Rule rule = Rule.getRuleForId(Long.valueOf(ruleIdString));
        RuleStatus ruleStatus = RuleStatus.getRuleStatusForRuleId(Long.valueOf(ruleIdString));

        long timeStamp = 0; //when this rule was last fired
        if (ruleStatus != null) {
            timeStamp = ruleStatus.timestamp;
        }
        else {
            ruleStatus = new RuleStatus(Long.valueOf(ruleIdString));
        }

        if (rule != null) {
            String ruleType = rule.type.toString();

            // Any geo trigger turns on beacon scanning if beacons are defined; this happens before
            // the mode and interval checks, so it takes effect even for triggers that are rejected
            // below.
            if (rule.type == Rule.Type.geo && Rule.hasBeacons()) {
                PreferencesFactory.getGlobalPreferences().setBeaconScanningEnabled(true);
                initializeBeaconManager();
            }

            //Save rssi in case we need it when building out reaction
            rule.rssi = rssi;

            //exit the method if the mode of this rule doesn't match
            if (rule.type == Rule.Type.geo && ((rule.mode == Rule.Mode.entry && !isEntry) || (rule.mode == Rule.Mode.exit && isEntry))) {
                return;
            }

            long now = System.currentTimeMillis();

            //Make sure this is within the specified interval
            long lastInterval = now - timeStamp;
            if (lastInterval < rule.interval) {
                return;
            }

            //Update the saved time stamp
            ruleStatus.timestamp = now;

            //Persist the rule status for beacon and geo rules
            if (ruleType.contains("beacon") || ruleType.contains("geo")) {
                // Only beacon and geo rule statuses are saved; for other types the new timestamp
                // is not stored, so their interval is measured from 0 on the next trigger.
                ProximityBaseModel.createOrUpdate(ruleStatus);
            }

            //Add the rule to our active rules
            rules.add(rule);

            //Track the presence events
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putString(getApplicationContext().getString(R.string.analytics_param_key_category), getApplicationContext().getString
                    (R.string.analytics_param_value_presence));
            analyticsBundle.putString(getApplicationContext().getString(R.string.analytics_param_key_name), rule.name);
            String eventName = getApplicationContext().getString(R.string.analytics_event_rule);
            AnalyticsManagerVersion4.trackEvent(getApplicationContext(), eventName, analyticsBundle);

            //Record the rule for the developer view's presence logs
            RecordedRuleObject recordedRule = new RecordedRuleObject();
            recordedRule.setRuleId(rule.id);
            recordedRule.setName(rule.name);
            recordedRule.setType(RecordedRuleObject.Type.fromString(rule.type.label));
            recordedRule.setTimestamp(now);
            RecordedRuleObjectDao.saveItem(recordedRule);

            //Check if the rule is part of groups
            List<Group> groups = Group.getGroupsWithRuleId(rule.id);

            if (groups != null) {
                for (Group group : groups) {

                    //get group status
                    GroupStatus groupStatus = GroupStatus.getGroupStatusForGroupId(group.id);
                    if (groupStatus == null) {
                        groupStatus = new GroupStatus(group.id);
                    }

                    if (group.mode == Group.Mode.or) {
                        //reactions will be fired below
                        groupStatus.lastReactionTime = System.currentTimeMillis();
                        groupStatus.startTime = System.currentTimeMillis();
                        groupStatus.finishTime = System.currentTimeMillis();
                        ProximityBaseModel.createOrUpdate(groupStatus);

                        startedGroups.add(group);
                        firedGroups.add(group);
                        fireGroupReactions(group.id, ruleType);
                    }
                    else if (group.mode == Group.Mode.and) {

                        //Check if the interval has passed.
                        //If yes, start a new interval starting with the current rule.
                        long groupHistTimeStamp = groupStatus.lastReactionTime;
                        long timeDiff = now - groupHistTimeStamp;
                        // A lastReactionTime of 0 means the group has never started, which also
                        // counts as inside the interval.
                        if (timeDiff < group.interval || groupHistTimeStamp == 0) {
                            //interval has not passed
                            if (groupStatus.firedRuleIds.size() == 0) {
                                //first occurrence of a rule for this group
                                groupStatus.firedRuleIds.add(rule.id);
                                groupStatus.lastReactionTime = System.currentTimeMillis();
                                groupStatus.startTime = System.currentTimeMillis();

                                startedGroups.add(group);
                            }
                            else {
                                // A rule that has already fired in the current round is ignored
                                // and does not extend the interval.
                                if (!groupStatus.firedRuleIds.contains(rule.id) && !groupStatus.firedRuleIds.contains(rule.id)) {
                                    //our fired rules doesn't contain a rule like ours, lets add it
                                    groupStatus.firedRuleIds.add(rule.id);

                                    //Check if the groups firedRules now has the exact number of items as ids, meaning the group has been completed
                                    if (groupStatus.firedRuleIds.size() != group.ruleIds.size()) {
                                        //the group is not complete yet, not enough items in the fired rules
                                        groupStatus.lastReactionTime = System.currentTimeMillis();
                                    }
                                    else {
                                        //the group is complete, fire its reactions
                                        groupStatus.firedRuleIds.clear();
                                        groupStatus.lastReactionTime = System.currentTimeMillis();
                                        groupStatus.finishTime = System.currentTimeMillis();

                                        firedGroups.add(group);
                                        fireGroupReactions(group.id, ruleType);
                                    }
                                }
                            }
                        }
                        else {
                            //interval has passed, start a new interval 'now' with the current rule being the first
                            groupStatus.lastReactionTime = System.currentTimeMillis();
                            groupStatus.firedRuleIds.clear();
                            groupStatus.firedRuleIds.add(rule.id);
                        }

                        if (ruleType.contains("beacon") || ruleType.contains("geo")) {
                            ProximityBaseModel.createOrUpdate(ruleStatus);
                            ProximityBaseModel.createOrUpdate(groupStatus);
                        }

                    }
                    else if (group.mode == Group.Mode.sequence) {

                        //Check if the interval has passed.
                        //If yes, start a new interval starting with the current rule.
                        long groupHistTimeStamp = groupStatus.lastReactionTime;
                        long timeDiff = now - groupHistTimeStamp;
                        if (timeDiff < group.interval || groupHistTimeStamp == 0) {
                            //interval has not passed
                            if (groupStatus.firedRuleIds.size() == 0) {
                                //first occurrence of a rule for this group
                                groupStatus.firedRuleIds.add(rule.id);
                                groupStatus.lastReactionTime = System.currentTimeMillis();
                                groupStatus.startTime = System.currentTimeMillis();

                                startedGroups.add(group);
                            }
                            else {
                                // In sequence mode the rule must also be the next one in order,
                                // judged from the number already fired; a rule out of order is
                                // ignored and does not reset the round.
                                if (!groupStatus.firedRuleIds.contains(rule.id) && !groupStatus.firedRuleIds.contains(rule.id) && group.ruleIsNextRule(rule.id, groupStatus.firedRuleIds.size())) {
                                    //our fired rules doesn't contain a rule like ours and it is the next rule, lets add it
                                    groupStatus.firedRuleIds.add(rule.id);

                                    //Check if the groups firedRules now has the exact number of items as ids, meaning the group has been completed
                                    if (groupStatus.firedRuleIds.size() != group.ruleIds.size()) {
                                        //the group is not complete yet, not enough items in the fired rules
                                        groupStatus.lastReactionTime = System.currentTimeMillis();
                                    }
                                    else {
                                        //the group is complete, fire its reactions
                                        groupStatus.firedRuleIds.clear();
                                        groupStatus.lastReactionTime = System.currentTimeMillis();
                                        groupStatus.finishTime = System.currentTimeMillis();

                                        firedGroups.add(group);
                                        fireGroupReactions(group.id, ruleType);
                                    }
                                }
                            }
                        }
                        else {
                            //interval has passed, start a new interval 'now' with the current rule being the first
                            groupStatus.lastReactionTime = System.currentTimeMillis();
                            groupStatus.firedRuleIds.clear();
                            groupStatus.firedRuleIds.add(rule.id);
                        }

                        if (ruleType.contains("beacon") || ruleType.contains("geo")) {
                            ProximityBaseModel.createOrUpdate(ruleStatus);
                            ProximityBaseModel.createOrUpdate(groupStatus);
                        }
                    }
                }
            }

            // Kept in a local because firedReactions is replaced by the next triggerRule call
            // while the location request is still pending.
            ArrayList<Reaction> ourfiredReactions = firedReactions;

            //Hand the started groups, rules, fired reactions and completed groups to the location callback
            if (PermissionsManager.areLocationPermissionsGranted(getApplicationContext())) {
                LocationRequestUtil.requestLocationClient(getApplicationContext(), new LocationRetrievedCallback(this, startedGroups, rules, ourfiredReactions, firedGroups));
            }


        }
    }

    public interface PresenceConfigDownloadListener {
        void onFinished();
    }

    public static class ProximityReceivedEvent {

    }
}
