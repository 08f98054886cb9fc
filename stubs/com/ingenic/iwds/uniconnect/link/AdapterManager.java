// Stand-in for the watch's Bluetooth link library (IWDS): hands out the one link adapter of the
// application.
package com.ingenic.iwds.uniconnect.link;

import android.content.Context;

public class AdapterManager {

    private static AdapterManager instance;

    private final Context app;
    private final Adapter adapter = new Adapter();

    private AdapterManager(Context app) {
        this.app = app;
    }

    public static synchronized AdapterManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) {
            instance = new AdapterManager(app);
        }
        return instance;
    }

    public Adapter getAdapter(String tag) {
        return adapter;
    }

    /**
     * Forgets every bond, link, connection and transactor (a run starts over).
     */
    public static synchronized void reset() {
        instance = null;
    }
}
