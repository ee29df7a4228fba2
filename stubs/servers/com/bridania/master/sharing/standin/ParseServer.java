// Stand-in for the Parse server that location and schedule sharing use: a loopback HTTP server
// (OkHttp's MockWebServer) speaking the part of Parse's REST protocol the Parse Android SDK sends
// for them. It keeps objects per class in memory: creates them (POST classes/<Class>), updates
// them (PUT classes/<Class>/<id>, with the Delete field operation), deletes them and answers
// queries whose "where" holds equality and $in constraints (GET and DELETE arrive as POST with a
// "_method" field), alone or several at once (POST batch). Requests with another application id are refused. The app reaches it through
// the system property fest.parse.url (see url()).
package com.bridania.master.sharing.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class ParseServer implements Closeable {
    private static final Pattern PATH = Pattern.compile("/classes/(\\w+)(?:/(\\w+))?");

    private final Map<String, Map<String, JsonObject>> classes = new LinkedHashMap<>();
    private final MockWebServer server = new MockWebServer();
    private final String applicationId;

    public ParseServer(String applicationId) throws IOException {
        this.applicationId = applicationId;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (classes) {
                    return answer(request);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The server address to set as fest.parse.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** The stored objects of a class, as JSON, in creation order. */
    public List<String> objects(String className) {
        synchronized (classes) {
            List<String> result = new ArrayList<>();
            for (JsonObject object : table(className).values()) {
                result.add(object.toString());
            }
            return result;
        }
    }

    /** Stores an object of a class as if a client had created it; returns its objectId. */
    public String add(String className, String json) {
        synchronized (classes) {
            return create(className, JsonParser.parseString(json).getAsJsonObject());
        }
    }

    private MockResponse answer(RecordedRequest request) {
        if (!applicationId.equals(request.getHeader("X-Parse-Application-Id"))) {
            return error(401, 0, "unauthorized");
        }
        String path = request.getPath();
        String body = request.getBody().readUtf8();
        JsonObject params = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if ("/batch".equals(path)) {
            // Each request of a batch is answered on its own; the batch answers with their
            // outcomes in order.
            JsonArray outcomes = new JsonArray();
            for (JsonElement element : params.getAsJsonArray("requests")) {
                JsonObject one = element.getAsJsonObject();
                JsonObject oneParams = one.has("body") && one.get("body").isJsonObject() ? one.getAsJsonObject("body") : new JsonObject();
                MockResponse answered = answer(one.get("method").getAsString(), one.get("path").getAsString(), oneParams);
                JsonObject result = JsonParser.parseString(answered.getBody().readUtf8()).getAsJsonObject();
                JsonObject outcome = new JsonObject();
                outcome.add(result.has("error") ? "error" : "success", result);
                outcomes.add(outcome);
            }
            return json(200, outcomes);
        }
        return answer(request.getMethod(), path, params);
    }

    private MockResponse answer(String requestMethod, String path, JsonObject params) {
        int query = path.indexOf('?');
        Matcher matcher = PATH.matcher(query < 0 ? path : path.substring(0, query));
        if (!matcher.matches()) {
            return error(404, 0, "unknown path " + path);
        }
        String method = params.has("_method") ? params.remove("_method").getAsString() : requestMethod;
        String className = matcher.group(1);
        String objectId = matcher.group(2);
        Map<String, JsonObject> table = table(className);

        if (objectId == null && "POST".equals(method)) {
            String id = create(className, params);
            JsonObject created = new JsonObject();
            created.addProperty("objectId", id);
            created.add("createdAt", table.get(id).get("createdAt"));
            return json(201, created);
        }
        if (objectId == null && "GET".equals(method)) {
            JsonObject where = params.has("where") ? JsonParser.parseString(params.get("where").getAsString()).getAsJsonObject() : new JsonObject();
            JsonArray results = new JsonArray();
            for (JsonObject object : table.values()) {
                Boolean matches = matches(object, where);
                if (matches == null) {
                    return error(400, 102, "unsupported query " + where);
                }
                if (matches) {
                    results.add(object);
                }
            }
            JsonObject found = new JsonObject();
            found.add("results", results);
            return json(200, found);
        }
        JsonObject stored = objectId == null ? null : table.get(objectId);
        if (stored == null) {
            return error(404, 101, "Object not found.");
        }
        if ("GET".equals(method)) {
            return json(200, stored);
        }
        if ("PUT".equals(method)) {
            for (Map.Entry<String, JsonElement> field : params.entrySet()) {
                JsonElement value = field.getValue();
                if (value.isJsonObject() && value.getAsJsonObject().has("__op")) {
                    if (!"Delete".equals(value.getAsJsonObject().get("__op").getAsString())) {
                        return error(400, 111, "unsupported operation on " + field.getKey());
                    }
                    stored.remove(field.getKey());
                } else {
                    stored.add(field.getKey(), value);
                }
            }
            stored.addProperty("updatedAt", now());
            JsonObject updated = new JsonObject();
            updated.add("updatedAt", stored.get("updatedAt"));
            return json(200, updated);
        }
        if ("DELETE".equals(method)) {
            table.remove(objectId);
            return json(200, new JsonObject());
        }
        return error(405, 0, "unsupported method " + method);
    }

    private Map<String, JsonObject> table(String className) {
        return classes.computeIfAbsent(className, name -> new LinkedHashMap<>());
    }

    private String create(String className, JsonObject fields) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        JsonObject object = fields.deepCopy();
        object.addProperty("objectId", id);
        object.addProperty("createdAt", now());
        object.addProperty("updatedAt", object.get("createdAt").getAsString());
        table(className).put(id, object);
        return id;
    }

    /** The current time in Parse's date format. */
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Whether the object meets every constraint; null for a constraint this server cannot read. */
    private static Boolean matches(JsonObject object, JsonObject where) {
        for (Map.Entry<String, JsonElement> constraint : where.entrySet()) {
            JsonElement value = object.get(constraint.getKey());
            JsonElement wanted = constraint.getValue();
            if (wanted.isJsonObject()) {
                JsonObject operators = wanted.getAsJsonObject();
                if (operators.size() != 1 || !operators.has("$in")) {
                    return null;
                }
                if (value == null || !operators.getAsJsonArray("$in").contains(value)) {
                    return false;
                }
            } else if (!wanted.equals(value)) {
                return false;
            }
        }
        return true;
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse error(int status, int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("error", message);
        return json(status, body);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
