/*
 * Nothing is recorded or uploaded here. The Umeng SDK stores events and sends them to its
 * analytics service, but these methods give callers no result and no error.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK, which is not rebuilt here: each call is only logged with
 * its arguments under the tag "MobclickAgent".
 */
public final class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private MobclickAgent() {
    }

    private static void log(String call, Object... args) {
        StringBuilder sb = new StringBuilder(call);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        Log.i(TAG, sb.toString());
    }

    public static void setDebugMode(boolean debug) {
        log("setDebugMode", debug);
    }

    public static void openActivityDurationTrack(boolean track) {
        log("openActivityDurationTrack", track);
    }

    public static void onResume(Context context) {
        log("onResume", context);
    }

    public static void onPause(Context context) {
        log("onPause", context);
    }

    public static void onPageStart(String page) {
        log("onPageStart", page);
    }

    public static void onPageEnd(String page) {
        log("onPageEnd", page);
    }

    public static void onEvent(Context context, String eventId) {
        log("onEvent", eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("onEvent", eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        log("onEvent", eventId, map);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        log("onEventValue", eventId, map, value);
    }

    public static void onEventBegin(Context context, String eventId) {
        log("onEventBegin", eventId);
    }

    public static void onEventBegin(Context context, String eventId, String label) {
        log("onEventBegin", eventId, label);
    }

    public static void onEventEnd(Context context, String eventId) {
        log("onEventEnd", eventId);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        log("onEventEnd", eventId, label);
    }

    public static void reportError(Context context, Throwable e) {
        log("reportError", e);
    }

    public static void reportError(Context context, String e) {
        log("reportError", e);
    }
}
