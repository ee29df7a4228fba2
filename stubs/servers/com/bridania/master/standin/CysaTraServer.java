// Stand-in for the photo bingo card service on 127.0.0.1: CysaTra.svc/cards?appId=..&lang=.. serves
// the official card and the pool of generated-card squares it holds for that app and language
// (the language's own cards, else the app's first ones). The app reaches it through the address
// its bingo URL is built from, set to start().
package com.bridania.master.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CysaTraServer {

    private final HttpServer server;
    /** Card sets by "appId/language": {"official": {...}, "random": {...}}. */
    private final Map<String, JsonObject> cards = new LinkedHashMap<>();

    public CysaTraServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/CysaTra.svc/cards", this::handle);
    }

    /**
     * Holds one set ("official" or "random") of an app in a language: its squares and the center
     * square, where null means the card has no center square.
     */
    public synchronized CysaTraServer putCards(int appId, String language, String set, String centerCard, String... squares) {
        JsonObject sets = cards.computeIfAbsent(appId + "/" + language, k -> new JsonObject());
        JsonObject cardSet = new JsonObject();
        JsonArray list = new JsonArray();
        for (String square : squares) {
            list.add(square);
        }
        cardSet.add("cards", list);
        cardSet.addProperty("centerCard", String.valueOf(centerCard));
        sets.add(set, cardSet);
        return this;
    }

    /** Starts serving; returns the base address, e.g. http://127.0.0.1:40123/api/. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String appId = query.get("appId");
        JsonObject sets = cards.get(appId + "/" + query.get("lang"));
        if (sets == null) {
            for (Map.Entry<String, JsonObject> entry : cards.entrySet()) {
                if (entry.getKey().startsWith(appId + "/")) {
                    sets = entry.getValue();
                    break;
                }
            }
        }
        byte[] bytes = (sets == null ? "{\"Message\":\"No cards for app " + appId + "\"}" : sets.toString())
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(sets == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A server holding the cards of app 1: the official card (a center and eight squares) and a pool of eleven squares. */
    public static CysaTraServer festivalCards() throws IOException {
        return new CysaTraServer()
                .putCards(1, "en", "official", "Festival selfie", "Main Stage crowd", "Food truck",
                        "Face paint", "Sunset", "Festival flag", "New friend", "Lakeside", "Merch tent")
                .putCards(1, "en", "random", null, "Dancing", "Glitter", "Hat", "Balloon", "Band T-shirt",
                        "Ferris wheel", "Umbrella", "Water station", "Wristband", "Poster", "Confetti");
    }

    /** Serves the cards of app 1 until stopped. */
    public static void main(String[] args) throws Exception {
        CysaTraServer server = festivalCards();
        System.out.println(server.start());
        Thread.currentThread().join();
    }
}
