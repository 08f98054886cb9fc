package com.normezo.watch.util;

import android.app.Activity;

/**
 * MIUI 9 and later honour the system's light status bar flag.
 */
final class MiuiStatusBarHelper {
    private MiuiStatusBarHelper() {
    }

    /**
     * This uses the same system flag as other devices; no MIUI-specific call is made.
     */
    static void setLightStatusBar(Activity activity, boolean bDarkMode) {
        StatusBarLightHelper.setLightStatusBar(activity, bDarkMode);
    }
}
