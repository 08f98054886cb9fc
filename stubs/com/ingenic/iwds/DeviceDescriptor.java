// Stand-in for the watch's Bluetooth link library (IWDS): describes one end of a link.
package com.ingenic.iwds;

public class DeviceDescriptor {

    private final String address;
    private final String linkTag;
    private final int devClass;
    private final int devSubClass;

    public DeviceDescriptor(String address, String linkTag, int devClass, int devSubClass) {
        this.address = address;
        this.linkTag = linkTag;
        this.devClass = devClass;
        this.devSubClass = devSubClass;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "DeviceDescriptor{" + address + ", " + linkTag + ", " + devClass + ", " + devSubClass + "}";
    }
}
