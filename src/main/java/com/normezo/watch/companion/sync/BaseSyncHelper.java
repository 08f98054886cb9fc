package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.DoLooper;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.Rx;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for sync jobs: one shared instance per subclass, held in a static map, with start()
 * guarding against overlapping runs and reporting success.
 */
public abstract class BaseSyncHelper {
    private static final Map<Class<? extends BaseSyncHelper>, BaseSyncHelper> helpers = new HashMap<>();
    protected Context mContext;

    protected Disposable mSubscription;
    protected Transporter mTransporter;
    private Transporter.DataListener dataListener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem item) {
            BaseSyncHelper.this.onDataReceived(item.getAction(), item.getData());
        }
    };
    volatile boolean syncing;
    boolean syncSuccess;

    BaseSyncHelper() {
    }

    /**
     * Returns the cached helper for clz, or creates one through its no-arg constructor. Callers
     * are serialized, so two threads missing the cache at once get the same instance.
     */
    static synchronized BaseSyncHelper getOrCreateHelper(Context context, Transporter transporter, Class<? extends BaseSyncHelper> clz) {
        BaseSyncHelper helper = null;
        synchronized (helpers) {

            if (helpers.containsKey(clz)) {
                helper = helpers.get(clz);
            }
        }

        if (helper == null) {
            try {
                helper = clz.newInstance();
                // Stores the application context so the cached helper does not keep an Activity
                // alive.
                helper.mContext = context.getApplicationContext();
                helper.mTransporter = transporter;
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            if (helper != null) {
                if (helper.mTransporter != null) {
                    // Registered only once, when the helper is created; a helper created with a
                    // null transporter never receives data.
                    helper.mTransporter.addDataListener(helper.dataListener);
                }

                synchronized (helpers) {
                    helpers.put(clz, helper);
                }

                return helper;
            }
            // Reached only when newInstance threw, for example because the subclass lacks an
            // accessible no-arg constructor.
            throw new IllegalArgumentException(clz.getSimpleName() + " Not Found!!");
        }
        return helper;
    }

    protected boolean doSync(int foreverOnce, int delaySec) {
        return DoLooper.doLoop(this::onStart, foreverOnce, delaySec);
    }

    public boolean isSyncing() {
        return syncing;
    }

    protected void onDataReceived(String action, DataBundle data) {
    }

    protected void onError() {
        onRelease();
    }

    protected void onFinish(boolean success) {
    }

    protected void onRelease() {
        this.syncing = false;
        this.syncSuccess = false;
        if (this.mSubscription != null) {
            this.mSubscription.dispose();
            this.mSubscription = null;
        }

    }

    protected abstract boolean onStart();

    public void release() {
        Log.i(tag(), "Sync Release...");
        onRelease();
    }

    public boolean start() {
        Log.i(tag(), "Sync Start...");
        // The syncing flag is checked and set under one lock, so of two threads calling start at
        // the same moment only one passes.
        boolean busy;
        synchronized (this) {
            busy = this.syncing;
            this.syncing = true;
        }
        if (busy) {
            Log.w(tag(), "Already Syncing...Abort!!");
            return false;
        } else {
            this.syncSuccess = false;
            boolean success = false;

            try {
                success = this.onStart();
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(this.tag(), "SyncErr", e);
                // onError runs before the flags below are written, so syncing is still reset to
                // false and syncSuccess is set to the (false) result afterwards. The subscription
                // of an async start is this run's own: it is let go, not disposed, so the caller
                // still hears the (false) result.
                this.mSubscription = null;
                this.onError();
            }

            this.syncing = false;
            this.syncSuccess = success;
            Log.i(this.tag(), "Sync Finish, Success : " + success);

            try {
                // onFinish runs after syncing is cleared, so a new start() called from inside
                // onFinish is not rejected.
                this.onFinish(success);
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(this.tag(), "SyncFinishErr", e);
                this.onError();
            }

            return success;
        }
    }

    public void startAsync() {
        this.startAsync(success -> {
        });
    }

    public void startAsync(Consumer<Boolean> consumer) {
        // Only the latest subscription is kept; starting again while a run is in flight overwrites
        // it, and onRelease can then dispose only the newer one.
        this.mSubscription = Rx.io((ObservableOnSubscribe<Boolean>) emitter -> {
            boolean success = start();
            emitter.onNext(success);
        }).subscribe(consumer);
    }

    protected String tag() {
        return this.getClass().getSimpleName();
    }
}
