package com.normezo.watch.companion.miot;

import android.content.Context;

import com.normezo.watch.util.Log;

/**
 * The smart-home server; only its start is part of this app.
 */
public final class SmartHomeServer {
    private static Context context;

    private SmartHomeServer() {
    }

    public static void init(Context ctx) {
        // Only the application context is kept, and a second init replaces it.
        context = ctx.getApplicationContext();
        Log.d("SmartHomeServer", "Init");
    }
}
