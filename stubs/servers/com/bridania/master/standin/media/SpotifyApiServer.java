// Stand-in for the Spotify Web API on 127.0.0.1 (the app reaches it through the system property
// spotify.api.url): it answers /me, tracks, playlists and artists' top tracks from the accounts,
// tracks and playlists it holds, checks the Bearer token of every call, gzips when asked, and
// serves each track's preview as WAV audio. Accounts are free (non-premium) unless a test's own
// call sets their product.
package com.bridania.master.standin.media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SpotifyApiServer implements Closeable {

    /** A Spotify account; product is "free" unless set. */
    public static final class Account {
        public final String id;
        public final String displayName;
        public final String country;
        public volatile String product = "free";

        Account(String id, String displayName, String country) {
            this.id = id;
            this.displayName = displayName;
            this.country = country;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Map<String, Account> codes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> tracks = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> playlists = new ConcurrentHashMap<>();
    private final Map<String, List<String>> topTracks = new ConcurrentHashMap<>();

    public SpotifyApiServer() throws IOException {
        server = Http.start();
        server.createContext("/v1/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.createContext("/audio/", this::audio);
    }

    /** The address to set as spotify.api.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    public Account addAccount(String id, String displayName, String country) {
        Account account = new Account(id, displayName, country);
        accounts.put(id, account);
        return account;
    }

    public void setProduct(String accountId, String product) {
        accounts.get(accountId).product = product;
    }

    /** A one-time authorization code for the account, as the Spotify login hands to the app. */
    public String issueCode(String accountId) {
        String code = "code-" + UUID.randomUUID();
        codes.put(code, accounts.get(accountId));
        return code;
    }

    /** The account an authorization code was issued for, once; null for an unknown or used code. */
    Account redeemCode(String code) {
        return code == null ? null : codes.remove(code);
    }

    /** A new access token valid for the account. */
    public String issueToken(Account account) {
        String token = "token-" + UUID.randomUUID();
        tokens.put(token, account);
        return token;
    }

    /** Makes every access token of the account invalid, as when they expire. */
    public void expireTokens(String accountId) {
        tokens.values().removeIf(account -> account.id.equals(accountId));
    }

    /** Holds a playable track by the given artist on the given album, with a WAV preview. */
    public void addTrack(String id, String name, String artistId, String artist, String album, long durationMs) throws JSONException {
        JSONObject track = new JSONObject();
        track.put("id", id);
        track.put("name", name);
        track.put("duration_ms", durationMs);
        track.put("uri", "spotify:track:" + id);
        track.put("is_playable", true);
        track.put("preview_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/audio/" + id + ".wav");
        track.put("album", new JSONObject().put("name", album).put("images", images("album-" + id)));
        track.put("artists", new JSONArray().put(new JSONObject().put("id", artistId).put("name", artist)));
        tracks.put(id, track);
        topTracks.computeIfAbsent(artistId, key -> new ArrayList<>()).add(id);
    }

    /** Marks a held track as not playable in any market. */
    public void setPlayable(String trackId, boolean playable) throws JSONException {
        tracks.get(trackId).put("is_playable", playable);
    }

    /** Takes the track's preview away, as Spotify does for some tracks. */
    public void removePreview(String trackId) throws JSONException {
        tracks.get(trackId).put("preview_url", JSONObject.NULL);
    }

    public void addPlaylist(String id, String name, String description, String... trackIds) throws JSONException {
        JSONObject playlist = new JSONObject();
        playlist.put("id", id);
        playlist.put("name", name);
        playlist.put("description", description);
        playlist.put("images", images("playlist-" + id));
        playlist.put("trackIds", new JSONArray(trackIds));
        playlists.put(id, playlist);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private JSONArray images(String name) throws JSONException {
        // No context serves /images/, so these addresses answer 404, while Spotify's image URLs
        // serve real pictures.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/images/" + name;
        return new JSONArray().put(new JSONObject().put("url", base + "-640.jpg")).put(new JSONObject().put("url", base + "-300.jpg"));
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Account account = authorization != null && authorization.startsWith("Bearer ")
                ? tokens.get(authorization.substring("Bearer ".length())) : null;
        if (account == null) {
            error(exchange, 401, "The access token expired");
            return;
        }
        String[] path = exchange.getRequestURI().getPath().substring("/v1/".length()).split("/");
        JSONObject reply = null;
        if (path.length == 1 && path[0].equals("me")) {
            reply = new JSONObject().put("id", account.id).put("display_name", account.displayName)
                    .put("email", account.id + "@example.com").put("country", account.country).put("product", account.product);
        } else if (path.length == 2 && path[0].equals("tracks")) {
            reply = tracks.get(path[1]);
        } else if (path.length == 2 && path[0].equals("playlists")) {
            reply = playlist(path[1]);
        } else if (path.length == 4 && path[0].equals("users") && path[2].equals("playlists")) {
            reply = playlist(path[3]);
        } else if (path.length == 3 && path[0].equals("artists") && path[2].equals("top-tracks")) {
            // Spotify returns at most ten top tracks for a given market; here the market is
            // ignored and every held track of the artist comes back in the order added.
            JSONArray list = new JSONArray();
            for (String id : topTracks.getOrDefault(path[1], new ArrayList<>())) {
                list.put(tracks.get(id));
            }
            reply = new JSONObject().put("tracks", list);
        }
        if (reply == null) {
            error(exchange, 404, "Not found");
        } else {
            Http.send(exchange, 200, "application/json", reply.toString());
        }
    }

    private JSONObject playlist(String id) throws JSONException {
        JSONObject held = playlists.get(id);
        if (held == null) {
            return null;
        }
        JSONArray items = new JSONArray();
        JSONArray ids = held.getJSONArray("trackIds");
        for (int i = 0; i < ids.length(); i++) {
            items.put(new JSONObject().put("track", tracks.get(ids.getString(i))));
        }
        // Spotify pages a playlist's tracks with total, limit and next; here all items come back
        // in one page with no paging fields.
        return new JSONObject().put("id", id).put("name", held.get("name")).put("description", held.get("description"))
                .put("images", held.get("images")).put("tracks", new JSONObject().put("items", items));
    }

    private void audio(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/audio/".length());
        JSONObject track = tracks.get(name.replace(".wav", ""));
        if (track == null) {
            Http.send(exchange, 404, "text/plain", "");
            return;
        }
        // Previews are 30 seconds long, whatever the track's full length.
        Http.send(exchange, 200, "audio/wav", Wav.tone(30000, 440 + Math.abs(name.hashCode() % 400)));
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException, JSONException {
        Http.send(exchange, status, "application/json",
                new JSONObject().put("error", new JSONObject().put("status", status).put("message", message)).toString());
    }
}
