/*
 * Static entry points for syncing personal user data with a backend: download and apply, upload of
 * a general payload, upload of schedule data, and a local check for unsynced likes. Each network
 * method builds an RxJava chain from helper classes, subscribes at once and returns the Disposable
 * so the caller can cancel it. Context and the optional listener go to the chain's success and
 * error handlers.
 */
package com.bridania.master.user;

import android.content.Context;

import androidx.annotation.Nullable;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;

import app.userdata.ScheduleUploadConsumer;
import app.userdata.SyncDataApplier;
import app.userdata.UserDataDownloadCompleteAction;
import app.userdata.UserDataDownloadErrorConsumer;
import app.userdata.UserDataJsonBuilder;
import app.userdata.UserDataPayloadBuilder;
import app.userdata.UserDataPostFunction;
import app.userdata.UserDataSyncErrorConsumer;
import app.userdata.UserDataUploadConsumer;
import app.userdata.UserDataUploadErrorConsumer;
import app.userdata.UserDataUploadErrorHandler;
import app.userdata.UserDataUploadMapper;
import app.userdata.UserScheduleUploader;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class UserDataUtils {
    public static final String TAG = "UserDataUtils";

    public static final String USER_DATA_DOWNLOAD_COMPLETE = "user_data_download_complete";
    public static final String USER_DATA_DOWNLOAD_FAILED = "user_data_download_failed";
    public static final String USER_DATA_UPLOAD_COMPLETE = "user_data_upload_complete";
    public static final String USER_DATA_UPLOAD_FAILED = "user_data_upload_failed";
    public static final String USER_SCHEDULE_DATA_UPLOAD_COMPLETE = "user_schedule_data_upload_complete";
    public static final String USER_SCHEDULE_DATA_UPLOAD_FAILED = "user_schedule_data_upload_failed";

    public interface OnCompleteListener {
        void onComplete();
        void onError();
    }

    /**
     * Lazy: the SyncDataApplier callable runs only when the Completable is subscribed. It then
     * runs on the subscribing thread unless a scheduler is added.
     */
    public static Completable saveUserData(String syncData) {
        return Completable.fromCallable(new SyncDataApplier(syncData));
    }

    /**
     * Both the service call and its result use the computation scheduler, so the subscribe
     * callbacks run off the main thread. UserDataUploadMapper turns the downloaded data into a
     * Completable. On an error, doOnError runs UserDataDownloadErrorConsumer first, and
     * UserDataSyncErrorConsumer then receives the same error.
     */
    public static Disposable downloadUserData(final Context context, String userKey, int deviceId, final boolean updateUi, @Nullable OnCompleteListener listener) {
        return FestApiClient.getInstance().getService()
                .getUserData(userKey, deviceId)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .flatMapCompletable(new UserDataUploadMapper(updateUi))
                .doOnError(new UserDataDownloadErrorConsumer(listener, context))
                .subscribe(new UserDataDownloadCompleteAction(context, listener), new UserDataSyncErrorConsumer(context, listener));
    }

    /**
     * The payload is built, then posted through UserDataPostFunction, and the result goes with
     * deviceId to UserDataUploadConsumer. A failure in any of these stages goes to
     * UserDataUploadErrorConsumer.
     */
    public static Disposable uploadUserData(final Context context, int deviceId, @Nullable OnCompleteListener listener) {
        return Single.fromCallable(UserDataPayloadBuilder.instance)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .flatMap(UserDataPostFunction.instance)
                .observeOn(Schedulers.computation())
                .subscribe(new UserDataUploadConsumer(deviceId, context, listener), new UserDataUploadErrorConsumer(context, listener));
    }


    /**
     * Same shape as uploadUserData without a device id, but every stage runs on
     * Schedulers.newThread, which starts a new thread for each piece of work.
     */
    public static Disposable uploadUserScheduleData(final Context context, @Nullable OnCompleteListener listener) {
        return Single.fromCallable(UserDataJsonBuilder.instance)
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .flatMap(UserScheduleUploader.instance)
                .observeOn(Schedulers.newThread())
                .subscribe(new ScheduleUploadConsumer(context, listener), new UserDataUploadErrorHandler(context, listener));
    }

    /**
     * True only when both the artist likes and the scheduled events report no dirty ids; an empty
     * user database counts as synced.
     */
    public static boolean isDataSynced() {
        Database db = DatabaseFactory.getUserDatabase();
        List<Long> artistLikes = ArtistLike.getDirtyArtists(db);
        List<Long> eventLikes = ScheduledEvent.getDirtyEvents(db);
        return artistLikes.size() == 0 && eventLikes.size() == 0;
    }
}
