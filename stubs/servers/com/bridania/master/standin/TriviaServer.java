// Stand-in for the trivia host on 127.0.0.1: Game.svc/questions/{appId}[?loc=xx] serves the trivia
// questions it holds for that app and language (the language's own set, else the app's first set).
// The app reaches it through the system property fest.trivia.url set to start().
package com.bridania.master.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class TriviaServer {

    private final HttpServer server;
    /** Question lists by "appId/language", in the reply's shape ({"Questions": [...]}). */
    private final Map<String, JsonArray> questions = new LinkedHashMap<>();

    public TriviaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/Game.svc/questions/", this::handle);
    }

    /** Adds a question to an app's set in a language; the answer at index correct is the right one. */
    public synchronized TriviaServer addQuestion(int appId, String language, String question, int correct, String... answers) {
        JsonArray list = questions.computeIfAbsent(appId + "/" + language, k -> new JsonArray());
        JsonObject q = new JsonObject();
        q.addProperty("QuestionId", list.size() + 1);
        q.addProperty("Question", question);
        q.addProperty("IsRemoved", false);
        JsonArray a = new JsonArray();
        for (int i = 0; i < answers.length; i++) {
            JsonObject answer = new JsonObject();
            answer.addProperty("AnswerId", (list.size() + 1) * 10 + i);
            answer.addProperty("Answer", answers[i]);
            answer.addProperty("IsRemoved", false);
            answer.addProperty("IsCorrectAnswer", i == correct);
            a.add(answer);
        }
        q.add("Answers", a);
        list.add(q);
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
        String path = exchange.getRequestURI().getPath();
        String appId = path.substring(path.lastIndexOf('/') + 1);
        String query = exchange.getRequestURI().getQuery();
        String language = query != null && query.startsWith("loc=") ? query.substring(4) : null;
        JsonArray list = language == null ? null : questions.get(appId + "/" + language);
        if (list == null) {
            for (Map.Entry<String, JsonArray> entry : questions.entrySet()) {
                if (entry.getKey().startsWith(appId + "/")) {
                    list = entry.getValue();
                    break;
                }
            }
        }
        if (list == null) {
            send(exchange, 404, "{\"Message\":\"No trivia for app " + appId + "\"}");
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("Questions", list);
        send(exchange, 200, reply.toString());
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Serves a small quiz for app 1 until stopped. */
    public static void main(String[] args) throws Exception {
        TriviaServer server = new TriviaServer()
                .addQuestion(1, "en", "Which river gives the festival its name?", 0, "The Riverside", "The Thames", "The Nile")
                .addQuestion(1, "en", "How many days does the festival last?", 1, "One", "Two", "Three", "Four")
                .addQuestion(1, "en", "Which stage hosts the headliners?", 2, "Tent", "Grove", "Main Stage", "Lakeside", "Club");
        System.out.println(server.start());
        Thread.currentThread().join();
    }
}
