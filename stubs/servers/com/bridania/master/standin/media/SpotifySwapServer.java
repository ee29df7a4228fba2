// Stand-in for the app's Spotify token-swap server on 127.0.0.1 (the app reaches it through the
// system property spotify.swap.url): POST {clientId}/swap trades an authorization code that the
// Spotify stand-in issued for access and refresh tokens; POST {clientId}/refresh trades a refresh
// token it issued for a new access token.
package com.bridania.master.standin.media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class SpotifySwapServer implements Closeable {
    private final HttpServer server;
    private final SpotifyApiServer spotify;
    private final Map<String, SpotifyApiServer.Account> refreshTokens = new ConcurrentHashMap<>();

    public SpotifySwapServer(SpotifyApiServer spotify) throws IOException {
        this.spotify = spotify;
        server = Http.start();
        server.createContext("/v1/", exchange -> {
            try {
                handle(exchange);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    /** The address to set as spotify.swap.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String[] path = exchange.getRequestURI().getPath().substring("/v1/".length()).split("/");
        if (!"POST".equals(exchange.getRequestMethod()) || path.length != 2) {
            Http.send(exchange, 404, "application/json", "{}");
            return;
        }
        Map<String, String> form = Http.params(Http.body(exchange));
        // Spotify access tokens lapse after 3600 seconds; these never lapse on their own and stop
        // working only when expireTokens is called.
        JSONObject reply = new JSONObject().put("token_type", "Bearer").put("expires_in", 3600);
        if (path[1].equals("swap")) {
            SpotifyApiServer.Account account = spotify.redeemCode(form.get("code"));
            if (account == null) {
                Http.send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                return;
            }
            String refreshToken = "refresh-" + UUID.randomUUID();
            refreshTokens.put(refreshToken, account);
            reply.put("access_token", spotify.issueToken(account)).put("refresh_token", refreshToken);
        } else if (path[1].equals("refresh")) {
            SpotifyApiServer.Account account = refreshTokens.get(String.valueOf(form.get("refresh_token")));
            if (account == null) {
                Http.send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                return;
            }
            reply.put("access_token", spotify.issueToken(account));
        } else {
            Http.send(exchange, 404, "application/json", "{}");
            return;
        }
        Http.send(exchange, 200, "application/json", reply.toString());
    }
}
