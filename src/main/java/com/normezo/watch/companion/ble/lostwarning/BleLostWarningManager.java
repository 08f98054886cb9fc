package com.normezo.watch.companion.ble.lostwarning;

import android.content.Context;

import com.normezo.watch.util.Log;

/**
 * Warns when the watch is left behind; only its start is part of this app.
 */
public final class BleLostWarningManager {
    private static Context context;

    private BleLostWarningManager() {
    }

    public static void init(Context ctx) {
        // Only the application context is kept, so no activity is held by this static field.
        context = ctx.getApplicationContext();
    }

    /**
     * Both hooks only log; the context they are given is not read.
     */
    public static void resetLastSyncTime(Context ctx) {
        Log.d("BleLostWarning", "Reset last sync time");
    }

    public static void onTimeChanged(Context ctx) {
        Log.d("BleLostWarning", "Time changed");
    }
}
