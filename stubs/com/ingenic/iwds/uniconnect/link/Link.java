// Stand-in for the watch's Bluetooth link library (IWDS): a link bonded to one watch address; its
// state is 1 while that watch is connected.
package com.ingenic.iwds.uniconnect.link;

import android.text.TextUtils;

public class Link {

    private final Adapter adapter;
    private volatile String address;

    Link(Adapter adapter) {
        this.adapter = adapter;
    }

    public boolean bondAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return false;
        }
        this.address = address;
        if (!adapter.storage.contains(address)) {
            adapter.storage.add(address);
        }
        return true;
    }

    public String getBondedAddress() {
        return address;
    }

    public boolean isBonded() {
        return address != null;
    }

    /**
     * Drops the bond; the watch on it is no longer connected.
     */
    public void unbond() {
        String address = this.address;
        this.address = null;
        if (address != null) {
            adapter.storage.remove(address);
            adapter.connected.remove(address);
        }
    }

    public int getState() {
        String address = this.address;
        return address != null && adapter.connected.contains(address) ? 1 : 0;
    }
}
