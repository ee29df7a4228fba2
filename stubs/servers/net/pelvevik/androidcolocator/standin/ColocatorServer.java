// Stand-in for the colocator WebSocket server: a loopback server (OkHttp's MockWebServer with a
// WebSocket upgrade) that decodes each ClientMessage with the library's own message classes,
// keeps what it received, acknowledges each message identifier and sends the Android settings it
// holds to every connected client.
package net.pelvevik.androidcolocator.standin;

import com.squareup.wire.Wire;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import net.pelvevik.androidcolocator.messaging.AndroidSettings;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.ServerMessage;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

public final class ColocatorServer implements Closeable {
    /** Every ClientMessage received, decoded, in arrival order. */
    public final BlockingQueue<ClientMessage> received = new LinkedBlockingQueue<>();
    /** The request path of every connection opened (the app secret). */
    public final BlockingQueue<String> connections = new LinkedBlockingQueue<>();
    private final List<WebSocket> clients = new CopyOnWriteArrayList<>();
    private final MockWebServer server = new MockWebServer();
    private volatile AndroidSettings settings;

    public ColocatorServer() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                connections.add(request.getPath());
                return new MockResponse().withWebSocketUpgrade(new Client());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The WebSocket address of this server, ending in the given app secret. */
    public String url(String secret) {
        return "ws://127.0.0.1:" + server.getPort() + "/" + secret;
    }

    /** Holds the settings and sends them to every connected client, and to each that connects later. */
    public void setSettings(AndroidSettings settings) {
        this.settings = settings;
        for (WebSocket client : clients) {
            sendSettings(client);
        }
    }

    private void sendSettings(WebSocket client) {
        AndroidSettings current = settings;
        if (current != null) {
            send(client, new ServerMessage.Builder().androidSettings(current));
        }
    }

    private static void send(WebSocket client, ServerMessage.Builder message) {
        client.send(ByteString.of(message.sentTimestamp(System.currentTimeMillis()).build().toByteArray()));
    }

    @Override
    public void close() throws IOException {
        for (WebSocket client : clients) {
            client.close(1001, "server stopping");
        }
        server.shutdown();
    }

    private final class Client extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            clients.add(webSocket);
            sendSettings(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                ClientMessage message = new Wire().parseFrom(bytes.toByteArray(), ClientMessage.class);
                received.add(message);
                if (message.messageIdentifier != null) {
                    send(webSocket, new ServerMessage.Builder().deviceId(message.deviceId)
                            .messageIdentifier(message.messageIdentifier));
                }
            } catch (IOException e) {
                webSocket.close(1003, "not a ClientMessage");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            clients.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            clients.remove(webSocket);
        }
    }
}
