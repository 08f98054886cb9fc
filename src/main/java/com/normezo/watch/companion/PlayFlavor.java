/*
 * Three static methods taking a Context, each with an empty body, so calling any of them does
 * nothing.
 */
package com.normezo.watch.companion;

import android.content.Context;

public class PlayFlavor {

    public static void initApp(Context context) {
    }

    public static void registerMiPush(Context context) {
    }

    public static void unregisterMiPush(Context context) {
    }
}
