package com.normezo.watch.companion.device;

import java.util.Comparator;

/**
 * Orders devices by bind time, the most recently bound first.
 */
public class DeviceComparator implements Comparator<Device> {

    @Override
    public int compare(Device d1, Device d2) {
        // The arguments are swapped for descending order. Long.compare avoids the overflow that
        // subtracting timestamps could cause.
        return Long.compare(d2.bindTimestamp(), d1.bindTimestamp());
    }
}
