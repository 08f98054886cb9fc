// Stand-in for the watch's Bluetooth link library (IWDS): tells the app when a watch connects
// (Adapter.connectRemote plays that) or drops.
package com.ingenic.iwds.app;

import android.content.Context;

import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.uniconnect.ConnectionServiceManager;
import com.ingenic.iwds.uniconnect.link.Adapter;
import com.ingenic.iwds.uniconnect.link.AdapterManager;

public abstract class ConnectionHelper {

    private final Context context;

    public ConnectionHelper(Context context) {
        this.context = context;
    }

    public abstract void onConnectedDevice(DeviceDescriptor descriptor);

    public abstract void onDisconnectedDevice(DeviceDescriptor descriptor);

    public abstract void onServiceConnected(ConnectionServiceManager manager);

    public abstract void onServiceDisconnected(boolean unexpected);

    /**
     * Starts listening; a watch connected already is reported at once.
     */
    public void start() {
        Adapter adapter = AdapterManager.getInstance(context).getAdapter(Adapter.TAG_ANDROID_BT_DATA_CHANNEL);
        adapter.helpers.add(this);
        for (String address : adapter.connected) {
            onConnectedDevice(adapter.remoteDescriptor(address));
        }
    }
}
