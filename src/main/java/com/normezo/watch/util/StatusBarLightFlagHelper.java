package com.normezo.watch.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets the window draw its status bar background, which the light status bar flag needs.
 */
final class StatusBarLightFlagHelper {
    private StatusBarLightFlagHelper() {
    }

    static void apply(Activity activity) {
        Window window = activity.getWindow();
        // Translucent status must be off for the window to draw the bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }
}
