// Stand-in for the Facebook Graph API, the part the app asks for: the signed-in user's friends
// (me/friends) and a user's own fields (<id>?fields=..., e.g. the cover). It holds users, their
// access tokens and friendships as it is given them, and answers a request for the token's user;
// an unknown token gets Graph's OAuth error. The Facebook SDK builds its addresses as
// https://graph.<domain>/, so this is a loopback HTTPS server whose self-signed certificate is made
// by the JDK's keytool at start; clientContext() trusts it. The SDK reaches it through its own
// domain setting: FacebookSdk.setFacebookDomain(server.domain()).
package com.bridania.master.facebook.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class GraphServer implements Closeable {
    private static final char[] PASSWORD = "graph-standin".toCharArray();

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final HttpsServer server;
    private final SSLContext context;

    public GraphServer() throws Exception {
        File store = new File(Files.createTempDirectory("graph").toFile(), "graph.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "graph", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)).inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The domain for FacebookSdk.setFacebookDomain: graph.<domain> then names this server. */
    public String domain() {
        return "facebook.com@127.0.0.1:" + server.getAddress().getPort();
    }

    /** The TLS context a client uses to trust this server's certificate. */
    public SSLContext clientContext() {
        return context;
    }

    public synchronized void addUser(String id, String name, String accessToken) {
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("name", name);
        users.put(id, user);
        if (accessToken != null) tokens.put(accessToken, id);
    }

    public synchronized void befriend(String id, String otherId) {
        friends.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(otherId);
        friends.computeIfAbsent(otherId, k -> new LinkedHashSet<>()).add(id);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        // The path is /<version>/<node>[/<edge>].
        String[] path = exchange.getRequestURI().getPath().replaceFirst("^/[^/]*/?", "").split("/");
        String me = tokens.get(query.get("access_token"));
        String node = path[0].equals("me") ? me : path[0];
        if (me == null) {
            send(exchange, 400, error("Invalid OAuth access token.", "OAuthException", 190));
        } else if (!users.containsKey(node)) {
            send(exchange, 404, error("Unsupported get request.", "GraphMethodException", 100));
        } else if (path.length == 2 && path[1].equals("friends")) {
            JsonArray data = new JsonArray();
            for (String friend : friends.getOrDefault(node, new LinkedHashSet<>())) {
                data.add(fields(users.get(friend), query.get("fields")));
            }
            JsonObject page = new JsonObject();
            page.add("data", data);
            // Graph's friends edge also answers with paging and a summary with total_count; this
            // page holds only data.
            send(exchange, 200, page);
        } else if (path.length == 1) {
            send(exchange, 200, fields(users.get(node), query.get("fields")));
        } else {
            send(exchange, 404, error("Unknown path components: /" + path[1], "OAuthException", 2500));
        }
    }

    /** The user's requested fields that it holds, with its id. */
    private static JsonObject fields(JsonObject user, String names) {
        JsonObject out = new JsonObject();
        out.add("id", user.get("id"));
        for (String name : names == null ? new String[] {"name"} : names.split(",")) {
            // Graph answers a field name its node type lacks with error code 100; here any field
            // the user does not hold is left out without error.
            if (user.has(name.trim())) out.add(name.trim(), user.get(name.trim()));
        }
        return out;
    }

    private static JsonObject error(String message, String type, int code) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("type", type);
        error.addProperty("code", code);
        JsonObject out = new JsonObject();
        out.add("error", error);
        return out;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
