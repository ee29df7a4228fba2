// Stand-in for SoundCloud's API on 127.0.0.1 (the app reaches it through the system property
// soundcloud.api.url): resolve.json turns a soundcloud.com URL into the user's track list or a
// set with its tracks, from the users and sets it holds; each track's stream is WAV audio. Every
// call needs the client id the server was given.
package com.bridania.master.standin.media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SoundcloudServer implements Closeable {
    private final HttpServer server;
    private final String clientId;
    private final Map<String, List<JSONObject>> userTracks = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> sets = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> tracks = new ConcurrentHashMap<>();

    public SoundcloudServer(String clientId) throws IOException {
        this.clientId = clientId;
        server = Http.start();
        server.createContext("/resolve.json", exchange -> {
            try {
                resolve(exchange);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.createContext("/tracks/", exchange -> {
            try {
                stream(exchange);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    /** The address to set as soundcloud.api.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Holds a track of the user; a track that is not streamable is listed but not played. */
    public void addTrack(String username, long id, String title, long durationMs, boolean streamable) throws JSONException {
        JSONObject track = new JSONObject();
        track.put("id", id);
        track.put("title", title);
        track.put("duration", durationMs);
        track.put("streamable", streamable);
        track.put("stream_url", url() + "tracks/" + id + "/stream");
        // No context serves /artwork/, so these addresses answer 404, while SoundCloud's
        // artwork_url points to an image.
        track.put("artwork_url", url() + "artwork/" + id + ".jpg");
        track.put("user", new JSONObject().put("username", username));
        tracks.put(String.valueOf(id), track);
        userTracks.computeIfAbsent(username, key -> new ArrayList<>()).add(track);
    }

    /** Holds a set (playlist) of the user made of tracks already held. */
    public void addSet(String username, String setName, long... trackIds) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (long id : trackIds) {
            list.add(tracks.get(String.valueOf(id)));
        }
        sets.put(username + "/sets/" + setName, list);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private boolean authorized(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (clientId != null && !clientId.equals(query.get("client_id"))) {
            Http.send(exchange, 401, "application/json", "{\"errors\":[{\"error_message\":\"401 - Unauthorized\"}]}");
            return false;
        }
        return true;
    }

    private void resolve(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = Http.params(exchange.getRequestURI().getRawQuery());
        if (!authorized(exchange, query)) {
            return;
        }
        String target = query.get("url");
        String path = target == null ? "" : URI.create(target).getPath();
        path = path.startsWith("/") ? path.substring(1) : path;
        if (path.endsWith("/tracks") && userTracks.containsKey(path.substring(0, path.length() - "/tracks".length()))) {
            Http.send(exchange, 200, "application/json", new JSONArray(userTracks.get(path.substring(0, path.length() - "/tracks".length()))).toString());
        } else if (sets.containsKey(path)) {
            JSONObject set = new JSONObject().put("kind", "playlist").put("title", path).put("tracks", new JSONArray(sets.get(path)));
            Http.send(exchange, 200, "application/json", set.toString());
        } else if (userTracks.containsKey(path)) {
            JSONObject user = new JSONObject().put("kind", "user").put("username", path).put("track_count", userTracks.get(path).size());
            Http.send(exchange, 200, "application/json", user.toString());
        } else {
            Http.send(exchange, 404, "application/json", "{\"errors\":[{\"error_message\":\"404 - Not Found\"}]}");
        }
    }

    private void stream(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = Http.params(exchange.getRequestURI().getRawQuery());
        if (!authorized(exchange, query)) {
            return;
        }
        String[] path = exchange.getRequestURI().getPath().split("/");
        JSONObject track = path.length == 4 && path[3].equals("stream") ? tracks.get(path[2]) : null;
        if (track == null || !track.getBoolean("streamable")) {
            Http.send(exchange, 404, "text/plain", "");
            return;
        }
        // Audio is capped at 60 seconds, so a longer track ends before its duration field says,
        // unlike SoundCloud, which streams the whole track.
        Http.send(exchange, 200, "audio/wav", Wav.tone((int) Math.min(track.getLong("duration"), 60000), 330));
    }
}
