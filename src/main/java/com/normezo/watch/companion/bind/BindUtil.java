/*
 * Connects the device registry to the app's Bluetooth connection. One call unbinds and forgets
 * every device whose binding never finished. The other binds the registry's current device by its
 * address.
 */
package com.normezo.watch.companion.bind;

import android.content.Context;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.util.Log;

/**
 * Binding the watch on the Bluetooth link.
 */
public final class BindUtil {
    private BindUtil() {
    }

    /**
     * Drops every device whose binding never finished, from the registry and from the link.
     */
    public static void unbindUnfinishedDevice(Context context) {
        DeviceManager manager = DeviceManager.getManager(context);
        for (Device device : manager.getAll()) {
            if (!device.isBound()) {
                Log.d("BindUtil", "Unbind unfinished : " + device);
                // The link is unbound by address before the registry entry is removed.
                CompanionApplication.get().mConnection.unbind(device.address());
                // Bound devices are left untouched in both the registry and on the link.
                manager.remove(device);
            }
        }
    }

    public static void connectCurrentDevice(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        // With no current device in the registry, nothing is bound.
        if (device != null) {
            CompanionApplication.get().mConnection.bind(device.address());
        }
    }
}
