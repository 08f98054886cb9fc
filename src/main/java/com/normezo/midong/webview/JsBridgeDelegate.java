package com.normezo.midong.webview;

import com.normezo.watch.companion.jsbridge.JsBridgeCallback;

/**
 * Holds the app's callback for the web pages' JavaScript bridge.
 */
public final class JsBridgeDelegate {
    private static JsBridgeCallback callback;

    private JsBridgeDelegate() {
    }

    /**
     * Replaces any earlier callback; the last init wins.
     */
    public static void init(JsBridgeCallback jsBridgeCallback) {
        callback = jsBridgeCallback;
    }
}
