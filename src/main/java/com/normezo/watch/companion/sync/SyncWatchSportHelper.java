/*
 * Keeps one lazily made instance holding the application context handed to init; getHelper is
 * synchronized, so concurrent first calls get the same instance.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

/**
 * Start hook: the app's init hands it the context.
 */
public class SyncWatchSportHelper {
    private static SyncWatchSportHelper instance;

    private Context context;

    public static synchronized SyncWatchSportHelper getHelper() {
        if (instance == null) {
            instance = new SyncWatchSportHelper();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
