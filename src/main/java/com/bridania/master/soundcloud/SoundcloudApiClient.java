package com.bridania.master.soundcloud;

import android.content.Context;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.Track;

import app.soundcloud.client.SoundcloudErrorConsumer;
import app.soundcloud.client.SoundcloudResponseConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoundcloudApiClient {
    public static final String TAG = SoundcloudApiClient.class.getSimpleName();
    /** Read on each call, so the soundcloud.api.url setting applies whenever it is set. */
    public static String soundcloudBaseRadioUrl() {
        return System.getProperty("soundcloud.api.url", "http://api.soundcloud.com/") + "resolve.json?url=";
    }
    /**
     * Built once when the class loads, unlike the base URL, which is read on every call. The "?"
     * form is for URLs with no query yet, such as stream_url.
     */
    public static final String SOUNDCLOUD_CLIENT_PARAM = "?client_id=" + PreferencesFactory.getGlobalPreferences().getSoundCloudId();
    /**
     * The "&" form follows the resolve URL, which already has "?url=".
     */
    public static final String SOUNDCLOUD_RADIO_CLIENT_PARAM = "&client_id=" + PreferencesFactory.getGlobalPreferences().getSoundCloudId();

    /**
     * Skips tracks that are not streamable. If any field is missing or has the wrong type, parsing
     * stops at that entry and only the tracks before it are returned. A null array gives an empty
     * list.
     */
    public static ArrayList<Track> parseTracks(JSONArray jsonArray) {
        ArrayList<Track> tracks = new ArrayList<Track>();
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                boolean streamable = jsonObject.getBoolean("streamable");

                if (streamable) {
                    //Pull data from json
                    Track track = new Track();
                    track.duration = jsonObject.getLong("duration");
                    track.title = jsonObject.getString("title");
                    // The client id is added so the stream URL can be played directly. For
                    // example, ".../stream" becomes ".../stream?client_id=<id>".
                    track.streamUrl = jsonObject.getString("stream_url") + SOUNDCLOUD_CLIENT_PARAM;
                    track.albumArt = jsonObject.getString("artwork_url");
                    // The artwork URL is used for both the album art and the thumbnail.
                    track.thumbnail = jsonObject.getString("artwork_url");
                    track.artist = jsonObject.getJSONObject("user").getString("username");

                    tracks.add(track);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tracks;
    }

    /**
     * Calls the Soundcloud API with the given URL and passes the response to the listener
     *
     * @param soundcloudUrl url to grab stream data from
     * @param listener      callback for when data is grabbed
     */
    public static void fetchSoundcloudData(String soundcloudUrl, ResponseListener listener) {
        // The request runs on a new thread, and the result is delivered on the main thread, so
        // listeners may update views.
        FestApiClient.getInstance().getService().getSoundcloudData(soundcloudUrl).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SoundcloudResponseConsumer(listener), new SoundcloudErrorConsumer(listener));
    }

    public interface ResponseListener {
        public void onComplete(String response);
    }

    static public interface OnSoundcloudHasTracksListener {
        /**
         * This is simply a callback for when the search that looks for a soundcloud track that matched the festival performance data retrieves a result
         *
         * @param hasArtistTracks whether playable tracks were found
         */
        public void onFinished(boolean hasArtistTracks);
        /**
         * On error this is a handler for if something failed in the search
         */
        public void onError();
    }

    /**
     * Takes a user id and returns whether the user has tracks to playback or not
     *
     * @param context   app context
     * @param user      user id to check
     * @param listener callback for return when done checking
     */
    public static void checkIfUserHasTracks(final Context context, String user, final OnSoundcloudHasTracksListener listener) {
        String soundcloudUrl = soundcloudBaseRadioUrl() + "http://soundcloud.com/" + user + "/tracks" + SOUNDCLOUD_RADIO_CLIENT_PARAM;

        fetchSoundcloudData(soundcloudUrl, new ResponseListener() {
            @Override
            public void onComplete(String response) {
                // A null response or a parse failure is reported as onFinished(false); onError is
                // never called here.
                boolean hasTracks = false;
                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        ArrayList<Track> tracks = parseTracks(jsonArray);
                        hasTracks = tracks.size() > 0;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                listener.onFinished(hasTracks);
            }
        });
    }

    static public interface OnSoundcloudListener {
        /**
         * Returns the list of playable tracks when found
         *
         * @param trackList array of track objects that formatted by a combination of the SoundCloud track data and the Track.java model object
         */
        public void onFinished(ArrayList<Track> trackList);
        /**
         * Called when something fails in retrieving the track data from the URL
         */
        public void onError();
    }

    /**
     * retrieves the user tracks from the given user
     *
     * @param context   application context
     * @param userUrl   user url to check for content
     * @param listener callback to return tracks
     */
    public static void getUserTracks(final Context context, String userUrl, final OnSoundcloudListener listener) {
        String soundcloudUrl;

        // A value containing soundcloud.com is resolved as a full URL, and its response is an
        // object holding a "tracks" array. Anything else is treated as a user name whose /tracks
        // URL resolves to a bare array.
        if (userUrl.contains("soundcloud.com")) {
            soundcloudUrl = soundcloudBaseRadioUrl() + userUrl + SOUNDCLOUD_RADIO_CLIENT_PARAM;

            fetchSoundcloudData(soundcloudUrl, new ResponseListener() {

                @Override
                public void onComplete(String response) {
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("tracks");
                            ArrayList<Track> tracks = parseTracks(jsonArray);

                            // Called even when the list is empty or holds only the entries parsed
                            // before a bad one.
                            listener.onFinished(tracks);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Invalid JSON or a missing "tracks" key reports an error instead of
                            // an empty list.
                            listener.onError();
                        }
                    } else {
                        listener.onError();
                    }
                }
            });

        } else {
            soundcloudUrl = soundcloudBaseRadioUrl() + "http://soundcloud.com/" + userUrl + "/tracks" + SOUNDCLOUD_RADIO_CLIENT_PARAM;

            fetchSoundcloudData(soundcloudUrl, new ResponseListener() {

                @Override
                public void onComplete(String response) {
                    if (response != null) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            ArrayList<Track> tracks = parseTracks(jsonArray);

                            listener.onFinished(tracks);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError();
                        }
                    } else {
                        listener.onError();
                    }
                }
            });
        }
    }

}
