/*
 * Sets or clears the light status bar flag on the activity's decor view and keeps the other
 * visibility flags as they were. Below Android M it returns without change.
 */
package com.normezo.watch.util;

import android.app.Activity;
import android.view.View;

/**
 * Dark status bar icons through the system flag (Android M and later).
 */
final class StatusBarLightHelper {
    private StatusBarLightHelper() {
    }

    static void setLightStatusBar(Activity activity, boolean bDarkMode) {
        if (!DeviceCompatibility.isM()) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // bDarkMode true ORs the flag in, which makes the status bar icons dark. false masks only
        // that bit out.
        decor.setSystemUiVisibility(bDarkMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
