/*
 * Reports debug mode; isDebug returns true whatever the build.
 */
package com.normezo.watch.util;

public class Config {
    private static final String BUILD_TYPE_USER_DEBUG = "userdebug";
    private static final String TAG = "LOGGER";

    public static boolean isDebug() {
        return true;
    }
}
