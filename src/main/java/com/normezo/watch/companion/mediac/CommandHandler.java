package com.normezo.watch.companion.mediac;

import android.content.Context;

/**
 * Media control commands from the watch; only its creation is part of this app.
 */
public class CommandHandler {
    private static CommandHandler instance;

    private final Context context;

    private CommandHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first calls make one instance. Contexts passed after that are
     * ignored.
     */
    public static synchronized CommandHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CommandHandler(context);
        }
        return instance;
    }
}
