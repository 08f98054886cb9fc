package com.normezo.watch.companion.sync;

import android.content.Context;

/**
 * Start hook: the app's start hands it the context for its file transporter.
 */
public class SyncWatchFaceBgHelper {
    private static SyncWatchFaceBgHelper instance;

    private Context context;

    /**
     * One instance per process, made on first use.
     */
    public static synchronized SyncWatchFaceBgHelper getHelper() {
        if (instance == null) {
            instance = new SyncWatchFaceBgHelper();
        }
        return instance;
    }

    public void startFileTransporter(Context context) {
        // The application context is kept, so no activity is held.
        this.context = context.getApplicationContext();
    }
}
