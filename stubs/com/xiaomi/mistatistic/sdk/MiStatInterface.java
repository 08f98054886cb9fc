/*
 * Nothing is kept or sent here, though the Xiaomi statistics SDK stores recorded events and
 * uploads them. initialize sets nothing up, and enableExceptionCatcher turns no crash reporting
 * on.
 */
package com.xiaomi.mistatistic.sdk;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Xiaomi statistics SDK, which is not rebuilt here: each call is only logged with
 * its arguments under the tag "MiStatInterface".
 */
public final class MiStatInterface {
    private static final String TAG = "MiStatInterface";

    private MiStatInterface() {
    }

    static void log(String call, Object... args) {
        StringBuilder sb = new StringBuilder(call);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        Log.i(TAG, sb.toString());
    }

    public static void initialize(Context context, String appId, String appKey, String channel, boolean catchExceptions) {
        log("initialize", appId, appKey, channel, catchExceptions);
    }

    public static void enableLog() {
        log("enableLog");
    }

    public static void enableExceptionCatcher(boolean enable) {
        log("enableExceptionCatcher", enable);
    }

    public static void recordPageStart(Activity activity, String page) {
        log("recordPageStart", activity, page);
    }

    public static void recordPageEnd() {
        log("recordPageEnd");
    }

    public static void recordCountEvent(String category, String key) {
        log("recordCountEvent", category, key);
    }

    public static void recordCountEvent(String category, String key, Map<String, String> params) {
        log("recordCountEvent", category, key, params);
    }

    public static void recordNumericPropertyEvent(String category, String key, long value) {
        log("recordNumericPropertyEvent", category, key, value);
    }

    public static void recordStringPropertyEvent(String category, String key, String value) {
        log("recordStringPropertyEvent", category, key, value);
    }

    public static void recordCalculateEvent(String category, String key, long value) {
        log("recordCalculateEvent", category, key, value);
    }

    public static void recordCalculateEvent(String category, String key, long value, Map<String, String> params) {
        log("recordCalculateEvent", category, key, value, params);
    }

    /**
     * The device's Android id stands for the SDK's own id.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
