package com.bridania.master.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.bridania.master.lineup.ScheduleUtils;

import app.sync.handlers.SyncErrorConsumer;
import app.sync.handlers.SyncResponseConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * This service uses Rx Java to run posting sync data on a separate thread.
 */
public class SyncService extends Service {
    public static final String TAG = SyncService.class.getSimpleName();
    /**
     * Holds the sync subscriptions so they are disposed together with the service
     */
    public CompositeDisposable disposables;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before onStartCommand adds to it and before onDestroy disposes it.
        disposables = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        //dispose of any running sync
        disposables.dispose();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //do nothing if there are no intent created,
        if (intent == null) {
            // A null intent comes from the system restarting a sticky service, so no sync is
            // posted in that case.
            return START_STICKY;
        }
        //create a new disposable object for sending the post sync data
        Disposable s = ScheduleUtils.postSyncData()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SyncResponseConsumer.instance, SyncErrorConsumer.instance);

        //keep the subscription so it is disposed in onDestroy
        disposables.add(s);

        // Every start command posts a new sync, so several can run at once. All of them are kept
        // until onDestroy.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
