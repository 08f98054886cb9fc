package com.xiaomi.mistatistic.sdk;

/**
 * Stand-in for the Xiaomi statistics SDK's build settings: the call is only logged.
 */
public final class BuildSetting {
    private BuildSetting() {
    }

    public static void disableUEPChecking() {
        MiStatInterface.log("disableUEPChecking");
    }
}
