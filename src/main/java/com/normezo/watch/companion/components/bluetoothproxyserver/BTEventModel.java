package com.normezo.watch.companion.components.bluetoothproxyserver;

/**
 * A Bluetooth event posted on RxBus for {@link HttpProxyServer}: code 0 Bluetooth turned off,
 * 1 watch connected, 2 watch disconnected. The app posts 1 when the watch connects and then calls
 * {@link HttpProxyServer#init()}, 2 when it disconnects and 0 when Bluetooth is turned off; 0 and
 * 2 stop the listener's retries, 1 lets them run again.
 */
public class BTEventModel {

    private final int code;

    /**
     * The code is not checked; values other than 0, 1 and 2 are carried as given.
     */
    public BTEventModel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
