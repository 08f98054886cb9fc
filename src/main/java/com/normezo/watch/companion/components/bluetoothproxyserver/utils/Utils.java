/*
 * Static helpers about the bound watch, read through DeviceManager, plus a sleep that keeps the
 * thread's interrupt status.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver.utils;

import android.content.Context;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;

public final class Utils {

    private Utils() {
    }

    /**
     * Whether the bound watch is connected.
     */
    public static boolean isConnectWithPhone(Context context) {
        return DeviceManager.getManager(context).isBoundDeviceConnected();
    }

    /**
     * Whether the address is the bound watch's.
     */
    public static boolean isPhoneBTDevice(String address, Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        // Returns false when no device is current; otherwise the addresses must match exactly,
        // case included.
        return device != null && device.address().equals(address);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again after the catch cleared it, so callers can still see
            // the interrupt; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }
}
