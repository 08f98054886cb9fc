/*
 * Static log helpers for the Bluetooth proxy. Each one passes its tag and message on to the
 * matching level of the app's Log.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver.utils;

import com.normezo.watch.util.Log;

/**
 * The proxy's log calls, onto the app's {@link Log}.
 */
public final class ProxyLog {

    /**
     * There are no instances; the class is used only through its static methods.
     */
    private ProxyLog() {
    }

    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void W(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void V(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void I(String tag, String msg) {
        Log.i(tag, msg);
    }
}
