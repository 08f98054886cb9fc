package com.normezo.watch.connect;

import com.ingenic.iwds.DeviceDescriptor;

/**
 * IWDS Connection Listener.
 *
 * @see BaseConnection
 */
public interface Connectable {
    /**
     * Invoke when a device is connected.
     *
     * @param descriptor The DeviceDescriptor.
     * @see #onDisconnectedDevice(DeviceDescriptor)
     */
    void onConnectedDevice(DeviceDescriptor descriptor);


    /**
     * Invoke when a device is disconnected.
     *
     * @param descriptor The DeviceDescriptor.
     * @see #onConnectedDevice(DeviceDescriptor)
     */
    void onDisconnectedDevice(DeviceDescriptor descriptor);

    /**
     * Invoke when create the DeviceDescriptor.
     *
     * @param descriptor The DeviceDescriptor.
     */
    void onCreateDeviceDescription(DeviceDescriptor descriptor);
}
