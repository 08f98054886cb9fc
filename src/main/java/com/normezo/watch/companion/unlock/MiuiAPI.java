package com.normezo.watch.companion.unlock;

import android.content.Context;

import com.normezo.watch.util.Log;

/**
 * Entry point of the MIUI unlock features; only its start is part of this app.
 */
public class MiuiAPI {
    private static MiuiAPI instance;

    private final Context context;

    private MiuiAPI(Context context) {
        // The application context is kept, so no activity is held.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used. Later calls ignore theirs.
     */
    public static synchronized MiuiAPI getInstance(Context context) {
        if (instance == null) {
            instance = new MiuiAPI(context);
        }
        return instance;
    }

    public void init() {
        Log.d("MiuiAPI", "Init : " + context.getPackageName());
    }
}
