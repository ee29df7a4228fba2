// Stand-in for the presence (proximity) server: a loopback HTTP server (OkHttp's MockWebServer)
// for ProximityClient. It holds one configuration per exposition and serves it with an ETag
// (answering 304 when the app already has it), keeps every presence log the app posts, and serves
// the live message it holds for a reaction (204 when it holds none). Requests without the
// presence token are refused with 401. The app reaches it through the system property
// fest.presence.url (see url()).
package com.bridania.master.proximity.standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class PresenceServer implements Closeable {
    private static final Pattern PATH = Pattern.compile("/expositions/(\\d+)/(configurations|logs|live_messages/(\\d+))");

    /** Every presence log body posted, in arrival order. */
    public final BlockingQueue<String> logs = new LinkedBlockingQueue<>();
    private final Map<Long, String> configurations = new ConcurrentHashMap<>();
    private final Map<Long, String> liveMessages = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();
    private final String token;

    public PresenceServer(String token) throws IOException {
        this.token = token;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The base address to set as fest.presence.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** Holds the configuration JSON (an object with a "configurations" object) of an exposition. */
    public void setConfiguration(long expositionId, String json) {
        configurations.put(expositionId, json);
    }

    /** Holds the live message JSON (a reaction object) served for a reaction id. */
    public void setLiveMessage(long reactionId, String json) {
        liveMessages.put(reactionId, json);
    }

    private MockResponse answer(RecordedRequest request) {
        Matcher matcher = PATH.matcher(request.getPath());
        if (!matcher.matches()) {
            return new MockResponse().setResponseCode(404);
        }
        if (token == null || !token.equals(request.getHeader("Authorization"))) {
            return new MockResponse().setResponseCode(401);
        }
        long expositionId = Long.parseLong(matcher.group(1));
        String method = request.getMethod();
        // The app asks for a live message with PUT (FestApiClientService.fetchLiveMessage).
        if (matcher.group(3) != null && ("PUT".equals(method) || "GET".equals(method))) {
            String message = liveMessages.get(Long.parseLong(matcher.group(3)));
            return message == null ? new MockResponse().setResponseCode(204) : json(200, message);
        }
        if ("configurations".equals(matcher.group(2)) && "GET".equals(method)) {
            String configuration = configurations.get(expositionId);
            if (configuration == null) {
                return new MockResponse().setResponseCode(404);
            }
            String etag = "\"" + sha1(configuration) + "\"";
            if (etag.equals(request.getHeader("If-None-Match"))) {
                return new MockResponse().setResponseCode(304).setHeader("Etag", etag);
            }
            return json(200, configuration).setHeader("Etag", etag);
        }
        if ("logs".equals(matcher.group(2)) && "POST".equals(method)) {
            String body = request.getBody().readUtf8();
            if (!body.trim().startsWith("{")) {
                return new MockResponse().setResponseCode(400);
            }
            logs.add(body);
            return json(201, "{}");
        }
        return new MockResponse().setResponseCode(405);
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
