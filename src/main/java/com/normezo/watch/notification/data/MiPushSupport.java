package com.normezo.watch.notification.data;

import android.app.Notification;

/**
 * MiPush's service posts the notifications of the apps it delivers for; the app it posts for is
 * named in the notification's extras.
 */
final class MiPushSupport {
    static final String MIPUSH_PKG = "com.xiaomi.xmsf";
    static final String EXTRA_TARGET_PKG = "target_package";

    private MiPushSupport() {
    }

    /**
     * Exact match on the package name. A null package gives false.
     */
    static boolean isFromMiPush(String pkg) {
        return MIPUSH_PKG.equals(pkg);
    }

    /**
     * Null when the notification names no target.
     */
    static String retrieveTargetPkgName(Notification notification) {
        // Also returns null when the notification has no extras.
        return notification.extras == null ? null : notification.extras.getString(EXTRA_TARGET_PKG);
    }
}
