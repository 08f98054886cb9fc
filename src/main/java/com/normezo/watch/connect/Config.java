/*
 * Reports debug mode when the "LOGGER" log tag is loggable at verbose level.
 */
package com.normezo.watch.connect;

import android.util.Log;

public class Config {
    public static boolean isDebug() {
        return Log.isLoggable("LOGGER", Log.VERBOSE);
    }
}
