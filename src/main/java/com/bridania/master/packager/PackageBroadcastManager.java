/*
 * Wraps a local-broadcast receiver that calls a PackageBroadcastListener when PackageService
 * announces a finished package update. Callers should pair register with unRegisterReceiver,
 * because the receiver only gets deliveries while it is registered with LocalBroadcastManager.
 */
package com.bridania.master.packager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PackageBroadcastManager {

    public interface PackageBroadcastListener {
        void onFinished();
    }

    public Context context;
    public BroadcastReceiver receiver;

    public PackageBroadcastManager(Context context, final PackageBroadcastListener listener) {
        this.context = context;

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again even though the filter already limits delivery to
                // this one action.
                if (intent.getAction().equals(PackageService.PACKAGE_DOWNLOADING_COMPLETE)) {
                    listener.onFinished();
                }
            }
        };
    }

    public void register() {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(PackageService.PACKAGE_DOWNLOADING_COMPLETE));
    }

    public void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
