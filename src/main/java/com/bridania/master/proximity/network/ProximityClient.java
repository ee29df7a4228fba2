/*
 * Talks to the presence service for one exposition. It fetches the exposition's configuration,
 * posts usage reports for rules, reactions and groups, resends reports stored in files, and
 * fetches a reaction's live message. Each request builds its URL from static fields fixed at class
 * load and adds user-agent, accept and authorization headers. It runs on a new background thread
 * and hands its result to consumer classes on the Android main thread. Callers hear back only
 * through the callbacks those consumers receive. postLogs and postFailedLogs send the same
 * three-key JSON body, so stored failed-log files are read expecting that shape.
 */
package com.bridania.master.proximity.network;

import android.content.Context;
import android.location.Location;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.util.DeviceInfo;
import com.bridania.master.util.Utils;

import app.proximity.network.callbacks.CacheCleanupConsumer;
import app.proximity.network.callbacks.LiveMsgFailureConsumer;
import app.proximity.network.callbacks.PresenceConfigResponseConsumer;
import app.proximity.network.callbacks.PresenceFailureConsumer;
import app.proximity.network.callbacks.PresenceLogRetryConsumer;
import app.proximity.network.callbacks.PresenceResponseConsumer;
import app.proximity.network.callbacks.ReactionResponseConsumer;
import app.proximity.network.callbacks.ThrowableLogConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProximityClient {

    public static final String TAG = ProximityClient.class.getSimpleName();

    /**
     * Read once when the class loads, and the URLs below are built from it, so a later change in
     * Utils is not picked up.
     */
    public static final long expoId = Utils.getPresenceExpoId();
    public static final String presenceToken = Utils.getPresenceToken();

    public static final String presenceUrl = Utils.getPresenceUrl();
    /**
     * The base URL is joined with no separator added, so it must end in one: with base P/ and
     * expoId 7 this is P/expositions/7/configurations.
     */
    public static final String configurationsUrl = presenceUrl + "expositions/" + expoId + "/configurations";
    /**
     * Ends in a slash so retrieveLiveMessage can append a reaction id directly, e.g. id 42 gives
     * .../live_messages/42.
     */
    public static final String liveMessagesUrl = presenceUrl + "expositions/" + expoId + "/live_messages/";
    public static final String logsUrl = presenceUrl + "expositions/" + expoId + "/logs";

    /**
     * Appends one report per model to jsonArray, in list order, and each model builds its own JSON
     * from the location. An empty list adds nothing, and a null list throws before anything is
     * added.
     */
    public static void addReports(JSONArray jsonArray, ArrayList<? extends ProximityBaseModel> models, Location location) {
        for (int currentModelIndex = 0; currentModelIndex < models.size(); currentModelIndex++) {
            JSONObject reportData = models.get(currentModelIndex).createReport(location);
            jsonArray.put(reportData);
        }
    }

    public static void getProximity(final ProximityResponseCallback proximityResponseCallback) {

        // Concatenating an empty string yields the configurations URL unchanged.
        String url = configurationsUrl + "";

        HashMap<String, String> headers = new HashMap<>();
        headers.put(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
        headers.put("accept", "application/vnd.bridania.presence.v2+json");
        headers.put("Authorization", presenceToken);
        // If-None-Match makes this a conditional GET, so the server may answer 304 Not Modified
        // while the stored ETag still matches.
        headers.put("If-None-Match", PreferencesFactory.getActiveAppPreferences().getPresenceConfigurationEtag());

        // A fresh thread is used per call and results are observed on the main thread, so the
        // callback may touch UI. A success goes to PresenceConfigResponseConsumer and an error to
        // PresenceFailureConsumer, and each wraps the caller's callback.
        FestApiClient.getInstance().getService().getPresenceInfo(url, headers)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PresenceConfigResponseConsumer(proximityResponseCallback), new PresenceFailureConsumer(proximityResponseCallback));
    }

    public static void postLogs(final ArrayList<Rule> rules, final ArrayList<Reaction> reactions, final ArrayList<Group> groups, final Location lastKnownLocation, final ProximityResponseCallback proximityResponseCallback) {
        JSONObject json = new JSONObject();
        JSONArray rulesArray = new JSONArray();
        JSONArray groupsArray = new JSONArray();
        JSONArray reactionsArray = new JSONArray();
        // All reports are built against the same last known location and then placed under fixed
        // keys. Each call fills its own array, so their order does not change the body.
        addReports(rulesArray, rules, lastKnownLocation);
        addReports(reactionsArray, reactions, lastKnownLocation);
        addReports(groupsArray, groups, lastKnownLocation);
        try {
            json.put("rules", rulesArray);
            json.put("groups", groupsArray);
            json.put("reactions", reactionsArray);
        } catch (JSONException e) {
            // ignored; whatever was put is still posted
        }
        String url = logsUrl;

        HashMap<String, String> headers = new HashMap<>();
        headers.put(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
        headers.put("Content-Type", "application/json");
        headers.put("accept", "application/vnd.bridania.presence.v2+json");
        headers.put("Authorization", presenceToken);

        // The body is sent as a string, and json itself is also handed to both consumers, so
        // PresenceLogRetryConsumer gets the exact payload that failed.
        FestApiClient.getInstance().getService().postPresenceLogs(url, headers, json.toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PresenceResponseConsumer(proximityResponseCallback,json),new PresenceLogRetryConsumer(json, proximityResponseCallback) );
    }

    /**
     * Resends reports kept in files as one merged request. It does nothing without a network,
     * without a listable files folder, or when no matching file parsed.
     */
    public static void postFailedLogs(final Context context) {
        if (!Utils.hasNetwork(context)) {
            return;
        }

        File filesFolder = context.getFilesDir();
        // File.list() returns null when the folder cannot be listed, so this guards the loop
        // below.
        if (filesFolder == null || filesFolder.list() == null) {
            return;
        }

        // We'll bundle our failed logs into a single object
        JSONObject json = new JSONObject();
        JSONArray rulesArray = new JSONArray();
        JSONArray reactionsArray = new JSONArray();
        JSONArray groupsArray = new JSONArray();
        String cachedData = null;
        boolean loadedData = false;

        // Each matching file adds its entries to the three shared arrays in folder listing order.
        // For example, files with two and three rules yield five rules in one post.
        for (String fileName : filesFolder.list()) {
            if (fileName.startsWith("failed_presence_logs")) {
                try {
                    // load up the string from the saved file
                    cachedData = Utils.getStringFromCacheFile(context, fileName);
                    if (cachedData == null) {
                        // File was unreadable. most likely a read error / corrupt file
                        // Delete it to prevent this spinning
                        context.deleteFile(fileName);
                        // Returning here ends the whole pass, so files not yet read wait for a
                        // later call.
                        return;
                    }
                    // Temporarily store our data in a JSON object so that we can parse apart the objects further
                    JSONObject tmpJson = new JSONObject(cachedData);
                    // Invalid JSON, or a key that is missing or not an array, throws here. The
                    // catch below then skips this file, leaves it on disk and moves on to the
                    // next.
                    JSONArray tmpRules = tmpJson.getJSONArray("rules");
                    JSONArray tmpGroups = tmpJson.getJSONArray("groups");
                    JSONArray tmpReactions = tmpJson.getJSONArray("reactions");
                    for (int i = 0; i < tmpRules.length(); i++) {
                        rulesArray.put(tmpRules.get(i));
                    }
                    for (int i = 0; i < tmpGroups.length(); i++) {
                        groupsArray.put(tmpGroups.get(i));
                    }
                    for (int i = 0; i < tmpReactions.length(); i++) {
                        reactionsArray.put(tmpReactions.get(i));
                    }


                    // Set once at least one file parses fully, so nothing is posted when every
                    // file failed.
                    loadedData = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (!loadedData) {
            return;
        }


        try {
            json.put("rules", rulesArray);
            json.put("groups", groupsArray);
            json.put("reactions", reactionsArray);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        String url = logsUrl;

        HashMap<String, String> headers = new HashMap<>();
        headers.put(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
        headers.put("Content-Type", "application/json");
        headers.put("accept", "application/vnd.bridania.presence.v2+json");
        headers.put("Authorization", presenceToken);

        // On success CacheCleanupConsumer receives the folder and context. Errors go only to
        // ThrowableLogConsumer, and no caller callback is involved.
        FestApiClient.getInstance().getService().postPresenceLogs(url, headers, json.toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CacheCleanupConsumer(filesFolder, context), ThrowableLogConsumer.INSTANCE);
    }

    /**
     * Appends reaction.id to the live messages URL, so reaction must not be null.
     */
    public static void retrieveLiveMessage(Reaction reaction, final LiveMsgRetrieverCallback liveMsgRetrieverCallback) {

        String url = liveMessagesUrl + reaction.id;

        // Double-brace initialisation creates an anonymous HashMap subclass holding the same four
        // headers postLogs sends.
        HashMap<String, String> headers = new HashMap<String, String>()  {{
            put(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
            put("Content-Type", "application/json");
            put("accept", "application/vnd.bridania.presence.v2+json");
            put("Authorization", presenceToken);
        }};

        FestApiClient.getInstance().getService().fetchLiveMessage(url,headers)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReactionResponseConsumer(liveMsgRetrieverCallback), new LiveMsgFailureConsumer(liveMsgRetrieverCallback));
    }

    /**
     * Passed by callers of getProximity and postLogs into the response and failure consumers,
     * which run on the main thread.
     */
    public interface ProximityResponseCallback {
        public void onSuccess(JSONObject response);
        public void onFailure(int responseCode, String responseBody, JSONObject json);
    }

    /**
     * Passed from retrieveLiveMessage into ReactionResponseConsumer and LiveMsgFailureConsumer,
     * and onFailure carries no detail.
     */
    public interface LiveMsgRetrieverCallback {
        public void onSuccess(Reaction reaction);
        public void onFailure();
    }
}
