/*
 * Event object carrying one package name string in a public field.
 */
package com.normezo.watch.companion.event;

public class NotificationBlacklistChangedEvent {

    public String mPkgName;

    public NotificationBlacklistChangedEvent(String pkgName) {
        this.mPkgName = pkgName;
    }

}
