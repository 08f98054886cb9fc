package com.normezo.watch.companion.wififtp;

import android.content.Context;

import com.normezo.watch.util.Log;

/**
 * The Wi-Fi file transfer with the watch; only its start is part of this app.
 */
public final class WatchWifiFtpUtil {
    /**
     * Keeps the application context, so this static field does not hold on to an activity.
     */
    private static Context context;

    private WatchWifiFtpUtil() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        Log.d("WatchWifiFtpUtil", "Init");
    }
}
