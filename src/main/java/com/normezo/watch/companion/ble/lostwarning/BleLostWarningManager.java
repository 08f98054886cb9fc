package com.normezo.watch.companion.ble.lostwarning;

import android.content.Context;

import com.normezo.watch.util.Log;

/**
 * Warns when the watch is left behind; only its start and its sync time are part of this app.
 */
public final class BleLostWarningManager {
    private static Context context;
    private static long lastSyncTime;

    private BleLostWarningManager() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void resetLastSyncTime(Context ctx) {
        lastSyncTime = 0;
    }

    public static void onTimeChanged(Context ctx) {
        Log.d("BleLostWarning", "Time changed, last sync : " + lastSyncTime);
    }
}
