package com.normezo.watch.companion.cloud.httpsupport;

import android.content.Context;

import com.normezo.watch.util.Log;

/**
 * The watch's HTTP support on the phone; only its start is part of this app.
 */
public final class WearHttpSupportInterface {
    private static Context context;

    private WearHttpSupportInterface() {
    }

    public static void doInit(Context ctx) {
        // Only the application context is kept; the static field holds no activity.
        context = ctx.getApplicationContext();
        Log.d("WearHttpSupport", "Init");
    }
}
