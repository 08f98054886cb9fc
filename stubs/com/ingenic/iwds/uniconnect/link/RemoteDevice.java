// Stand-in for the watch's Bluetooth link library (IWDS): a device found by discovery (type only).
package com.ingenic.iwds.uniconnect.link;

public class RemoteDevice {
}
