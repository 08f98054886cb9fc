// Stand-in for the watch's Bluetooth link library (IWDS): the connection service handle (type only).
package com.ingenic.iwds.uniconnect;

public class ConnectionServiceManager {
}
