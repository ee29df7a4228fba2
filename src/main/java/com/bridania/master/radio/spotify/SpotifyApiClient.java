/*
 * Turns a Spotify URI into one Web API GET request and returns the result as a Playlist through a
 * callback. getPlaylistTracks splits the URI and picks the endpoint from its second part. It then
 * builds a SpotifyJsonRequest whose success listener converts the response with parseTrack or
 * parseEpisode. The request is queued on the DataFetcher queue only when the device has a network.
 * The country code sent with every request comes from user preferences, which
 * SpotifyUtils.saveSpotifyUser fills after login.
 */
package com.bridania.master.radio.spotify;

import android.content.Context;

import com.bridania.master.api.DataFetcher;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.Playlist;
import com.bridania.master.radio.Track;
import com.bridania.master.util.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpotifyApiClient {
    public static final String TAG = "SpotifyApiClient";

    /**
     * Base address of the Spotify Web API; the system property spotify.api.url replaces it.
     */
    public static String apiUrl() {
        // The property is read on every call, so a value set at runtime applies to the next
        // request. The default ends in a slash, and each endpoint path below is appended directly
        // after it.
        return System.getProperty("spotify.api.url", "https://api.spotify.com/v1/");
    }

    /**
     * onFinished receives the converted playlist. onError receives the HTTP status of a failed
     * response, or 0 for an invalid URI, no network, an exception while building the request, or a
     * failure with no HTTP response.
     */
    public interface OnSpotifyPlaylistListener {
        void onFinished(Playlist playlist);
        void onError(int statusCode);
    }

    /**
     * SpotifyUtils.setSpotifyToken uses this callback. It calls onError with 403 for a Spotify
     * error result and 405 for any other non-code result, and passes the listener to its login
     * consumers.
     */
    public interface OnGetSpotifyUserInfoListener {
        void onFinished();
        void onError(int statusCode);
    }

    /**
     * Maps one Spotify track object onto a Track. It returns null only when is_playable is false,
     * and callers drop null results. If any read throws, for example when is_playable is absent or
     * there are fewer than two album images, the exception is printed and the Track is returned
     * with only the fields set before the failure.
     */
    public static Track parseTrack(JSONObject jsonObject) {
        Track track = new Track();
        try {
            if (jsonObject.getBoolean("is_playable")) {
                track.id = jsonObject.getString("id");
                track.title = jsonObject.getString("name");
                track.duration = jsonObject.getLong("duration_ms");
                track.streamUrl = jsonObject.getString("preview_url");
                // isNull is true both when linked_from is absent and when it is JSON null. When
                // linked_from is present, its uri is stored instead of the track's own uri.
                if (jsonObject.isNull("linked_from")) {
                    track.trackUri = jsonObject.getString("uri");
                } else {
                    track.trackUri = jsonObject.getJSONObject("linked_from").getString("uri");
                }

                JSONObject album = jsonObject.getJSONObject("album");
                track.album = album.getString("name");
                // Index 1 supplies the thumbnail and index 0 the full album art, so the images
                // array needs at least two entries. With only one entry, getJSONObject(1) throws,
                // and both thumbnail and album art stay unset.
                track.thumbnail = album.getJSONArray("images").getJSONObject(1).getString("url");
                track.albumArt = album.getJSONArray("images").getJSONObject(0).getString("url");

                JSONArray jsonArray = jsonObject.getJSONArray("artists");
                // Only the first listed artist is kept.
                track.artist = jsonArray.getJSONObject(0).getString("name");
            } else {
                track = null; //skip non-playable
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return track;
    }

    /**
     * Follows the same null and partial-result rules as parseTrack, applied to an episode object.
     * The preview comes from audio_preview_url, the episode name fills both title and album, and
     * the description is stored as the artist.
     */
    public static Track parseEpisode(JSONObject jsonObject) {
        Track track = new Track();
        try {
            if (jsonObject.getBoolean("is_playable")) {
                track.id = jsonObject.getString("id");
                track.title = jsonObject.getString("name");
                track.duration = jsonObject.getLong("duration_ms");
                track.streamUrl = jsonObject.getString("audio_preview_url");
                if (jsonObject.isNull("linked_from")) {
                    track.trackUri = jsonObject.getString("uri");
                } else {
                    track.trackUri = jsonObject.getJSONObject("linked_from").getString("uri");
                }

                track.album = jsonObject.getString("name");
                // Images are read from the episode itself rather than from an album, and again at
                // least two entries are needed.
                track.thumbnail = jsonObject.getJSONArray("images").getJSONObject(1).getString("url");
                track.albumArt = jsonObject.getJSONArray("images").getJSONObject(0).getString("url");

                track.artist = jsonObject.getString("description");
            } else {
                track = null; //skip non-playable
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return track;
    }

    /**
     * Supported URI types are artist, user, show, track, episode and playlist. For a request that
     * reaches the queue, Volley calls the listener later. onError for a bad URI, no network or a
     * build failure runs synchronously before this method returns.
     */
    public static void getPlaylistTracks(final Context context, String spotifyUri, final OnSpotifyPlaylistListener listener) {
        // Anything not in spotify:... form is rejected before splitting, so null never reaches
        // split.
        if (spotifyUri == null || !spotifyUri.startsWith("spotify:")) {
            listener.onError(0);
            return;
        }

        SpotifyJsonRequest jsonObjectRequest = null;

        try {
            // Example: spotify:playlist:abc splits into [spotify, playlist, abc], giving type
            // playlist and id abc. A URI with too few parts, such as spotify:artist, throws
            // ArrayIndexOutOfBoundsException, which the outer catch reports as onError(0).
            String[] uriParts = spotifyUri.split("[:]");
            String type = uriParts[1];
            String url = null;

            // In Spotify's Web API, the is_playable and linked_from fields that parseTrack reads
            // depend on the market parameter built from this code.
            String countryCode = PreferencesFactory.getFestUserPreferences().getSpotifyCountryCode();

            if (type.equals("artist")) {
                // Top-tracks takes country, and market is sent as well with the same code.
                url = apiUrl() + "artists/" + uriParts[2] + "/top-tracks?country=" + countryCode + "&market=" + countryCode;
                jsonObjectRequest = new SpotifyJsonRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Playlist playlist = new Playlist();

                                try {
                                    JSONObject jsonObject = response;
                                    // Top-tracks returns a bare tracks array with no playlist
                                    // metadata. Only trackList is set, so id, name and image keep
                                    // their Playlist defaults.
                                    JSONArray jsonArray = jsonObject.getJSONArray("tracks");
                                    ArrayList<Track> trackList = new ArrayList<>();

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject trackObject = jsonArray.getJSONObject(i);

                                        Track track = parseTrack(trackObject);
                                        if (track != null) {
                                            trackList.add(track);
                                        }
                                    }

                                    // The list is assigned after the loop. A failure midway leaves
                                    // trackList at its default instead of a partial list.
                                    playlist.trackList = trackList;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Called even when parsing failed, so the listener gets an empty
                                // or partial playlist rather than onError.
                                listener.onFinished(playlist);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        // networkResponse is null when no HTTP response arrived, for example on a
                        // timeout or connection failure. That case is reported as 0.
                        listener.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
                    }
                });
            } else if (type.equals("user")) {
                // Example: spotify:user:u1:playlist:p1 splits into [spotify, user, u1, playlist,
                // p1]. Index 2 is the owner and index 4 is the playlist id.
                url = apiUrl() + "users/" + uriParts[2] + "/playlists/" + uriParts[4] + "?market=" + countryCode;
                jsonObjectRequest = new SpotifyJsonRequest(Request.Method.GET , url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Playlist playlist = new Playlist();

                                try {
                                    JSONObject jsonObject = response;
                                    // Playlist responses nest entries under tracks.items, and each
                                    // entry wraps the real track object under track.
                                    JSONArray jsonArray = jsonObject.getJSONObject("tracks").getJSONArray("items");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject playlistTrack = jsonArray.getJSONObject(i);
                                        JSONObject trackObject = playlistTrack.getJSONObject("track");

                                        Track track = parseTrack(trackObject);
                                        if (track != null) {
                                            // Tracks are appended as they parse. Unlike the artist
                                            // branch, a later failure keeps the tracks already
                                            // added.
                                            playlist.trackList.add(track);
                                        }
                                    }

                                    // Metadata is read after the tracks. If description or images
                                    // is missing, the exception skips the remaining fields, but
                                    // the parsed tracks are still delivered.
                                    playlist.id = jsonObject.getString("id");
                                    playlist.name = jsonObject.getString("name");
                                    playlist.description = jsonObject.getString("description");
                                    playlist.image = jsonObject.getJSONArray("images").getJSONObject(0).getString("url");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                listener.onFinished(playlist);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        listener.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
                    }
                });
            } else if (type.equals("show")) {
                url = apiUrl() + "shows/" + uriParts[2] + "/episodes?market=" + countryCode;
                jsonObjectRequest = new SpotifyJsonRequest(Request.Method.GET , url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Playlist playlist = new Playlist();

                                try {
                                    JSONObject jsonObject = response;
                                    // Items are episode objects directly, with no track-style
                                    // wrapper. The metadata reads after the loop share the same
                                    // catch, so episodes parsed so far survive a missing field.
                                    JSONArray jsonArray = jsonObject.getJSONArray("items");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject trackObject = jsonArray.getJSONObject(i);

                                        Track track = parseEpisode(trackObject);
                                        if (track != null) {
                                            playlist.trackList.add(track);
                                        }
                                    }

                                    playlist.id = jsonObject.getString("id");
                                    playlist.name = jsonObject.getString("name");
                                    playlist.description = jsonObject.getString("description");
                                    playlist.image = jsonObject.getJSONArray("images").getJSONObject(0).getString("url");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                listener.onFinished(playlist);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        listener.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
                    }
                });
            } else if (type.equals("track")) {
                // A single track is returned as a one-element playlist, or as an empty one if the
                // track is not playable.
                url = apiUrl() + "tracks/" + uriParts[2] + "?market=" + countryCode;

                jsonObjectRequest = new SpotifyJsonRequest(Request.Method.GET , url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Playlist playlist = new Playlist();

                                try {
                                    JSONObject jsonObject = response;

                                    Track track = parseTrack(jsonObject);
                                    if (track != null) {
                                        playlist.trackList.add(track);
                                    }

                                    // The playlist takes the track's own id and name, and
                                    // description and image stay unset.
                                    playlist.id = jsonObject.getString("id");
                                    playlist.name = jsonObject.getString("name");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                listener.onFinished(playlist);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        listener.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
                    }
                });
            } else if (type.equals("episode")) {
                // Wraps a single episode the same way as the track branch, parsed with
                // parseEpisode.
                url = apiUrl() + "episodes/" + uriParts[2] + "?market=" + countryCode;

                jsonObjectRequest = new SpotifyJsonRequest(Request.Method.GET , url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Playlist playlist = new Playlist();

                                try {
                                    JSONObject jsonObject = response;

                                    Track track = parseEpisode(jsonObject);
                                    if (track != null) {
                                        playlist.trackList.add(track);
                                    }

                                    playlist.id = jsonObject.getString("id");
                                    playlist.name = jsonObject.getString("name");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                listener.onFinished(playlist);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        listener.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
                    }
                });
            } else if (type.equals("playlist")) {
                // Handles the short form spotify:playlist:p1, and the response is read exactly
                // like the user branch.
                url = apiUrl() + "playlists/" + uriParts[2] + "?market=" + countryCode;
                jsonObjectRequest = new SpotifyJsonRequest(Request.Method.GET , url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Playlist playlist = new Playlist();

                                try {
                                    JSONObject jsonObject = response;
                                    JSONArray jsonArray = jsonObject.getJSONObject("tracks").getJSONArray("items");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject playlistTrack = jsonArray.getJSONObject(i);
                                        JSONObject trackObject = playlistTrack.getJSONObject("track");

                                        Track track = parseTrack(trackObject);
                                        if (track != null) {
                                            playlist.trackList.add(track);
                                        }
                                    }

                                    playlist.id = jsonObject.getString("id");
                                    playlist.name = jsonObject.getString("name");
                                    playlist.description = jsonObject.getString("description");
                                    playlist.image = jsonObject.getJSONArray("images").getJSONObject(0).getString("url");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                listener.onFinished(playlist);
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        listener.onError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
                    }
                });
            }

            // The network check runs after the request is built. Offline, the built request is
            // never queued and the listener gets onError(0).
            if (Utils.hasNetwork(context.getApplicationContext())) {
                DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonObjectRequest);
            } else {
                listener.onError(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(0);
        }
    }
}
