/*
 * Keeps one lazily made instance holding the application context handed to init; getHelper is
 * synchronized, so concurrent first calls share a single instance.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

/**
 * Start hook: the app's init hands it the context.
 */
public class SyncWatchHealthHelper {
    private static SyncWatchHealthHelper instance;

    private Context context;

    public static synchronized SyncWatchHealthHelper getHelper() {
        if (instance == null) {
            instance = new SyncWatchHealthHelper();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
