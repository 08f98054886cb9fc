package com.normezo.watch.companion.agps;

import android.content.Context;

import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the AGPS data from the cloud and sends it to the watch. The time of the last sync that
 * went through is kept in Box; the data lives six hours.
 */
public class AGpsSyncHelper {
    private static final String TAG = "AGps-Sync-Helper";
    public static final String CHANNEL = "com.normezo.watch.agps";
    public static final String PATH = "/v1/agps";
    private static final String KEY_SYNC_TIME = "AGpsSyncTime";
    /**
     * 6 hours is 21,600,000 ms.
     */
    private static final long DATA_LIFE = TimeUnit.HOURS.toMillis(6);

    private static AGpsSyncHelper instance;

    private Context context;

    public static class Result {
        public boolean success;
    }

    public static synchronized AGpsSyncHelper getHelper() {
        if (instance == null) {
            instance = new AGpsSyncHelper();
        }
        return instance;
    }

    public static boolean needSync() {
        // With no stored time the default 0 makes the age the whole current time, so the first
        // call always asks for a sync.
        long age = System.currentTimeMillis() - Box.get().getLong(KEY_SYNC_TIME, 0L);
        Log.d(TAG, "AGPS data age : " + age);
        return age >= DATA_LIFE;
    }

    /**
     * Start hook: keeps the context the app's start hands it.
     */
    public void startFileTransporter(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Tries up to {@code tries} times; without {@code force} it does nothing while the data is
     * still alive, which counts as success.
     */
    public Result syncAGpsToWatch(Context context, int tries, boolean force) {
        // Zero or negative tries make no attempt, so a forced or due sync then reports failure.
        Result result = new Result();
        if (!force && !needSync()) {
            result.success = true;
            return result;
        }
        for (int i = 0; i < tries && !result.success; i++) {
            // Every retry sends the whole data from offset 0 and waits at most 10 seconds.
            result.success = sync(context, 0L, 10);
        }
        return result;
    }

    /**
     * This path does not check needSync; it always fetches and sends. START is emitted before the
     * fetch, FINISH carries a Boolean, and both arrive on the main thread.
     */
    public Observable<SyncEvent> syncAGpsToWatchWithEventObservable(Context context, long offset, int timeoutSeconds) {
        return Observable.<SyncEvent>create(emitter -> {
            emitter.onNext(new SyncEvent(SyncEvent.TYPE_START, offset));
            emitter.onNext(new SyncEvent(SyncEvent.TYPE_FINISH, sync(context, offset, timeoutSeconds)));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the data from the offset on, and waits, bounded, for the watch's answer.
     */
    private boolean sync(Context context, long offset, int timeoutSeconds) {
        // The data is fetched again on every attempt; a null answer means no host, a failed call
        // or a non-2xx answer.
        byte[] data = CloudClient.get(PATH);
        if (data == null || offset > data.length) {
            Log.w(TAG, "No AGPS data from the cloud");
            return false;
        }
        DataBundle bundle = new DataBundle();
        // The offset is at most data.length here, so the int cast fits. For 1000 bytes and offset
        // 400, 600 bytes go out with Offset 400 and Size 1000; offset 1000 sends an empty array.
        bundle.putByteArray("Data", Arrays.copyOfRange(data, (int) offset, data.length));
        bundle.putLong("Offset", offset);
        bundle.putLong("Size", data.length);
        boolean sent = SyncUtil.ask(Transporter.get(context, CHANNEL), CHANNEL + ".AGpsData", bundle, timeoutSeconds) != null;
        Log.d(TAG, "AGPS sent : " + sent);
        if (sent) {
            // The sync time only moves when the watch answered, so a failed send leaves the data
            // due.
            Box.get().put(KEY_SYNC_TIME, System.currentTimeMillis());
        }
        return sent;
    }
}
