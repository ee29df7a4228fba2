/*
 * Schedules reconnection attempts for a ServerConnector with a growing delay. Short delays are
 * posted to a Handler on the constructing thread, longer ones go through an AlarmManager broadcast
 * that ReconnectReceiver turns back into a connect call on that Handler. The time of the first
 * failure is kept so that, once an outage passes 24 hours, the receiver stops every registered
 * ScanController once and sets longOutage.
 */
package net.pelvevik.androidcolocator.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;

import net.pelvevik.androidcolocator.scanning.ScanController;
import net.pelvevik.androidcolocator.util.AlarmAction;
import net.pelvevik.androidcolocator.util.AppLogger;

public final class LocationSender {
    public final ServerConnector serverConnector;
    public final Context context;
    public final ReconnectReceiver receiver;
    public final Handler handler;
    public final AlarmManager alarmManager;
    public boolean longOutage = false;
    public boolean reconnectPending = false;
    public Long firstFailure;

    public LocationSender(ServerConnector serverConnector, final Context context) {
        this.serverConnector = serverConnector;
        this.context = context;
        // Handler() binds to the constructing thread's Looper, so this must be built on a thread
        // that has one.
        handler = new Handler();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        receiver = new ReconnectReceiver();
        IntentFilter filter = new IntentFilter(AlarmAction.ACTION_RECONNECT.toString());
        // Registered until CoLocatorService's shutdown unregisters it.
        context.registerReceiver(receiver, filter);
    }

    /**
     * Grows by a factor of 1.2 after each scheduleReconnect, up to one hour (3600000 ms): 1000,
     * 1200, 1440, 1728, 2073, so the first four attempts use the Handler and the fifth onwards the
     * alarm.
     */
    public int retryDelayMs = 1000;

    public void scheduleReconnect() {
        AppLogger.log();
        if (firstFailure == null) {
            firstFailure = System.currentTimeMillis();
        }
        reconnectPending = true;
        // Delays under 2 seconds use the Handler, whose delays stop counting while the device
        // sleeps, whereas the wakeup alarm can fire from sleep.
        boolean useHandler = retryDelayMs < 2 * 1000;
        if (useHandler && !(handler != null && handler.getLooper() != null && handler.getLooper().getThread().isAlive())) {
            // Handler thread is gone, fall back to the alarm
            AppLogger.log();
            useHandler = false;
        }
        if (useHandler) {
            AppLogger.log();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reconnectPending = false;
                    serverConnector.connect();
                }
            },  retryDelayMs);
        } else {
            try {
                AppLogger.log();
                Intent intent = new Intent(AlarmAction.ACTION_RECONNECT.toString());
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                // Cancelling first drops any earlier alarm for the same action and request code,
                // so only one reconnect alarm is pending.
                alarmManager.cancel(pendingIntent);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + retryDelayMs, pendingIntent);
            } catch (Exception e) {
                AppLogger.log();
            }
        }
        retryDelayMs = (int) Math.min(retryDelayMs * 1.2f, (60 * 60 * 1000));
    }

    public void cancelReconnect() {
        AppLogger.log();
        if (alarmManager != null) {
            Intent intent = new Intent(AlarmAction.ACTION_RECONNECT.toString());
            // FLAG_CANCEL_CURRENT also cancels the PendingIntent itself, and removing all handler
            // callbacks drops any posted connect runnable, including one already queued by
            // ReconnectReceiver.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pendingIntent);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public final class ReconnectReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            AppLogger.log();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reconnectPending = false;
                    serverConnector.connect();
                }
            });
            AppLogger.log();

            if (firstFailure == null) {
                AppLogger.log();
                firstFailure = System.currentTimeMillis();
            }
            // 86400000 ms is 24 hours; longOutage latches so the scanners are stopped only on the
            // first alarm past that point.
            if (!longOutage && System.currentTimeMillis() - firstFailure > (24 * 60 * 60 * 1000)) {
                // 24 hours offline. Stop the scanners.
                for (ScanController scanController : serverConnector.listeners) {
                    scanController.stop();
                }
                longOutage = true;
            }
        }
    }
}
