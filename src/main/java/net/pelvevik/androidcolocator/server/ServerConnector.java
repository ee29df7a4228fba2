package net.pelvevik.androidcolocator.server;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import com.squareup.wire.Wire;

import net.pelvevik.androidcolocator.advertiser.BeaconAdvertiser;
import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.AndroidSettings;
import net.pelvevik.androidcolocator.messaging.Battery;
import net.pelvevik.androidcolocator.messaging.Bluetooth;
import net.pelvevik.androidcolocator.messaging.Capability;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.EddystoneBeacon;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.messaging.ServerMessage;
import net.pelvevik.androidcolocator.messaging.UserInputLocationMessage;
import net.pelvevik.androidcolocator.messaging.WifiMessage;
import net.pelvevik.androidcolocator.scanning.ScanController;
import net.pelvevik.androidcolocator.scanning.bluetooth.BeaconScanner;
import net.pelvevik.androidcolocator.scanning.location.FusedLocationManager;
import net.pelvevik.androidcolocator.scanning.wifi.WifiScanner;
import net.pelvevik.androidcolocator.service.CoLocatorService;
import net.pelvevik.androidcolocator.util.AppLogger;
import net.pelvevik.androidcolocator.util.ControlMessage;
import net.pelvevik.androidcolocator.util.LogTag;
import net.pelvevik.androidcolocator.util.MessageType;
import net.pelvevik.androidcolocator.util.TimeUtils2;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The engine behind CoLocatorService. It keeps the WebSocket to the server at the URI setting,
 * sends what the scanners hand to its message handler as ClientMessages, keeps each one until the
 * server acknowledges its identifier (resending the rest on every connect), and passes the
 * settings of each ServerMessage on to the scanners registered as listeners.
 */
public final class ServerConnector implements Handler.Callback {
    public final Context context;
    public final CoLocatorService service;
    public final PowerManager powerManager;
    /**
     * Copy-on-write, so notifyListeners can iterate while scanners add themselves from their
     * constructors.
     */
    public final List<ScanController> listeners = new CopyOnWriteArrayList<>();
    /**
     * Iterating this map requires holding its lock, which aliasMessages does.
     */
    public final Map<String, String> aliases = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Keyed by message identifier, which the server echoes back to acknowledge. Insertion order
     * makes resends go out in the order the messages were made.
     */
    public final Map<ByteString, ClientMessage> unacknowledged = Collections.synchronizedMap(new LinkedHashMap<ByteString, ClientMessage>());
    /**
     * OkHttp pings every 30 s, and a missed pong fails the socket. That failure reaches onFailure
     * and so a reconnect.
     */
    public final OkHttpClient client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
    public final Handler messageHandler;
    public final UUID deviceId;

    public LocationSender reconnector;
    public Socket socket;
    public FusedLocationManager fusedLocationManager;
    public BeaconScanner bluetoothScanner;
    public WifiScanner wifiScanner;
    public BeaconAdvertiser beaconAdvertiser;
    public DeviceIdleReceiver idleReceiver;
    /**
     * Written on OkHttp's callback threads and read on the engine thread in send.
     */
    public volatile boolean connected;
    /**
     * 0 means no expiry. Once the time is past, handleMessage drops all scanner data.
     */
    public volatile long expiryTime;
    public volatile boolean surveyMode;

    public ServerConnector(Context context, CoLocatorService service) {
        this.context = context;
        this.service = service;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        HandlerThread thread = new HandlerThread("CoLocator");
        thread.start();
        messageHandler = new Handler(thread.getLooper(), this);

        SharedPreferences settings = context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
        String id = settings.getString(LogTag.DEVICE_ID.toString(), null);
        // The id is created once and persisted, so the server sees the same device across
        // restarts.
        if (id == null) {
            id = UUID.randomUUID().toString();
            settings.edit().putString(LogTag.DEVICE_ID.toString(), id).apply();
        }
        deviceId = UUID.fromString(id);

        // The aliases saved by CoLocatorService.saveSetting
        for (Map.Entry<String, ?> entry : context.getSharedPreferences("net.pelvevik.androidcolocator", Context.MODE_PRIVATE).getAll().entrySet()) {
            aliases.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public void addListener(ScanController listener) {
        listeners.add(listener);
    }

    /**
     * Builds the reconnector and the scanners on the calling thread's looper, then connects.
     */
    public void start() {
        reconnector = new LocationSender(this, context);
        fusedLocationManager = new FusedLocationManager(context, this);
        bluetoothScanner = new BeaconScanner(context, this);
        wifiScanner = new WifiScanner(context, this);
        beaconAdvertiser = new BeaconAdvertiser(context, this);
        idleReceiver = new DeviceIdleReceiver(this);
        context.registerReceiver(idleReceiver, new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        connect();
    }

    /**
     * Synchronized with lost(): at most one socket exists at a time. A failure callback's lost()
     * waits until the socket field below is set.
     */
    public synchronized void connect() {
        if (socket != null) {
            return;
        }
        String uri = context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE).getString(LogTag.URI.toString(), null);
        // With no URI saved, the engine stays offline, but sent messages still pile up in
        // unacknowledged.
        if (uri == null) {
            return;
        }
        AppLogger.log();
        socket = new Socket();
        socket.webSocket = client.newWebSocket(new Request.Builder().url(uri).build(), socket);
    }

    public void enqueueMessage(Message message) {
        messageHandler.sendMessage(message);
    }

    public void sendAliases(Map<String, String> aliases) {
        send(new ClientMessage.Builder().alias(aliasMessages(aliases)));
    }

    public static List<AliasMessage> aliasMessages(Map<String, String> aliases) {
        List<AliasMessage> list = new ArrayList<>();
        // Holding the map's own lock is what Collections.synchronizedMap requires for iteration.
        synchronized (aliases) {
            for (Map.Entry<String, String> entry : aliases.entrySet()) {
                list.add(new AliasMessage.Builder().key(entry.getKey()).value(entry.getValue()).build());
            }
        }
        return list;
    }

    /**
     * Stamps the message with this device, a new identifier and the send time, keeps it until it is
     * acknowledged and sends it at once when connected.
     */
    public void send(ClientMessage.Builder builder) {
        // 16 random bytes in the same layout as uuidBytes: the most significant long first,
        // big-endian.
        ByteBuffer identifier = ByteBuffer.allocate(16);
        UUID uuid = UUID.randomUUID();
        identifier.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        ClientMessage message = builder.deviceId(uuidBytes(deviceId))
                .messageIdentifier(ByteString.of(identifier.array()))
                .sentTime(TimeUtils2.currentTime(context))
                .surveryMode(surveyMode)
                .build();
        // Stored before sending, so a message lost with a dropping connection is resent on the
        // next connect.
        unacknowledged.put(message.messageIdentifier, message);
        // Read once, because lost() may set socket to null on another thread.
        Socket current = socket;
        if (connected && current != null) {
            current.webSocket.send(ByteString.of(message.toByteArray()));
        }
    }

    public static ByteString uuidBytes(UUID uuid) {
        return ByteString.of(ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array());
    }

    /**
     * Receives the data the scanners hand over, by dispatch on their own thread or queued here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Returns true so that expired data counts as handled and is dropped silently.
        if (expiryTime > 0 && System.currentTimeMillis() > expiryTime) {
            return true;
        }
        ClientMessage.Builder builder = new ClientMessage.Builder();
        if (msg.what == MessageType.LOCATION.value) {
            builder.locationMessage(Collections.singletonList((LocationMessage) msg.obj));
        } else if (msg.what == MessageType.USER_LOCATION.value) {
            builder.userInputLocationMessage(Collections.singletonList((UserInputLocationMessage) msg.obj));
        } else if (msg.what == MessageType.IBEACON.value) {
            builder.ibeaconMessage(Collections.singletonList((IBeacon) msg.obj));
        } else if (msg.what == MessageType.BLUETOOTH.value) {
            builder.bluetoothMessage(Collections.singletonList((Bluetooth) msg.obj));
        } else if (msg.what == MessageType.EDDYSTONE.value) {
            builder.eddystonemessage(Collections.singletonList((EddystoneBeacon) msg.obj));
        } else if (msg.what == MessageType.WIFI.value) {
            builder.wifiMessage(Collections.singletonList((WifiMessage) msg.obj));
        } else {
            // Unknown codes are left unhandled.
            return false;
        }
        send(builder);
        return true;
    }

    /**
     * First message of each connection: the device's capability, battery and aliases, followed by
     * every message not yet acknowledged.
     */
    public void onConnected(WebSocket webSocket) {
        ClientMessage.Builder hello = new ClientMessage.Builder().capability(new Capability.Builder().build())
                .alias(aliasMessages(aliases));
        // A null receiver returns the sticky battery intent without registering anything.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A scale of 0 would divide by zero, so in that case the report is left out.
        if (battery != null && battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0) > 0) {
            // Integer percent, truncated: level 45 with scale 50 gives 90.
            hello.battery(new Battery.Builder().battery(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 0)).build());
        }
        List<ClientMessage> pending;
        // Copied under the lock, because send() on other threads may add entries during the
        // iteration.
        synchronized (unacknowledged) {
            pending = new ArrayList<>(unacknowledged.values());
        }
        // Pending messages go out before the hello.
        for (ClientMessage message : pending) {
            webSocket.send(ByteString.of(message.toByteArray()));
        }
        // The hello goes through send, so it gets its own identifier and is kept until
        // acknowledged like any other message.
        send(hello);
    }

    public void onServerMessage(ServerMessage message) {
        // The offset ignores transit time, so it is off by the message's delivery delay.
        if (message.sentTimestamp != null && message.sentTimestamp > 0) {
            TimeUtils2.setServerTime(context, message.sentTimestamp);
        }
        if (message.messageIdentifier != null) {
            // Any server message that carries an identifier acknowledges exactly that one message.
            unacknowledged.remove(message.messageIdentifier);
        }
        AndroidSettings settings = message.androidSettings;
        if (settings == null) {
            return;
        }
        if (settings.geoSettings != null) {
            notifyListeners(ControlMessage.GEO_SETTINGS_MESSAGE.value, settings.geoSettings);
        }
        if (settings.beaconSettings != null) {
            notifyListeners(ControlMessage.BT_SETTINGS_MESSAGE.value, settings.beaconSettings);
        }
        if (settings.wifiSettings != null) {
            notifyListeners(ControlMessage.WIFI_SETTINGS_MESSAGE.value, settings.wifiSettings);
        }
        if (settings.foregroundService != null) {
            setForeground(settings.foregroundService);
        }
    }

    public void notifyListeners(int what, Object obj) {
        for (ScanController listener : listeners) {
            Handler handler = listener.getHandler();
            // Each listener gets its own Message, since one Message cannot be queued on two
            // handlers.
            handler.sendMessage(Message.obtain(handler, what, obj));
        }
    }

    /**
     * Runs the service in the foreground with the notification set by
     * CoLocator.setServiceNotificationInfo.
     */
    public void setForeground(boolean foreground) {
        if (!foreground) {
            // true also removes the notification.
            service.stopForeground(true);
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
        Notification notification = new NotificationCompat.Builder(context,
                settings.getString(LogTag.NOTIFICATION_CHANNEL_ID.toString(), "colocator"))
                .setContentText(settings.getString(LogTag.NOTIFICATION_TEXT.toString(), ""))
                .setSmallIcon(settings.getInt(LogTag.NOTIFICATION_ICON.toString(), android.R.drawable.stat_notify_sync))
                .build();
        // Fixed id 1, so a repeated call replaces the notification instead of adding one.
        service.startForeground(1, notification);
    }

    public final class Socket extends WebSocketListener {
        public WebSocket webSocket;
        public boolean closedByClient;

        public void disconnect() {
            closedByClient = true;
            // closedByClient is set before closing, so lost() does not schedule a reconnect.
            webSocket.close(1000, null);
        }

        @Override
        public void onOpen(final WebSocket webSocket, Response response) {
            AppLogger.log();
            connected = true;
            reconnector.cancelReconnect();
            // After a successful open, the reconnect back-off starts again from 1000 ms.
            reconnector.retryDelayMs = 1000;
            // OkHttp calls back on its own thread. Posting keeps onConnected on the engine thread,
            // with handleMessage and onServerMessage.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    onConnected(webSocket);
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                // Parsed on OkHttp's thread and handled on the engine thread.
                final ServerMessage message = new Wire().parseFrom(bytes.toByteArray(), ServerMessage.class);
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onServerMessage(message);
                    }
                });
            } catch (java.io.IOException e) {
                // A frame that fails to parse is dropped, and the connection stays open.
                AppLogger.error();
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close with the normal code 1000; onClosed follows.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            lost();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            lost();
        }

        private void lost() {
            synchronized (ServerConnector.this) {
                // Late callbacks from a socket that has already been replaced must not clear the
                // new one.
                if (socket != this) {
                    return;
                }
                socket = null;
                connected = false;
            }
            if (!closedByClient) {
                reconnector.scheduleReconnect();
            }
        }
    }
}
