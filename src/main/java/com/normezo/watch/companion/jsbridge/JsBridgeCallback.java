package com.normezo.watch.companion.jsbridge;

import android.content.Context;

/**
 * What the web pages' JavaScript bridge calls back into the app with.
 */
public class JsBridgeCallback {
    /**
     * This is the context given at creation, kept as passed and not swapped for the application
     * context.
     */
    private final Context context;

    public JsBridgeCallback(Context context) {
        this.context = context;
    }
}
