// Stand-in for the watch's Bluetooth link library (IWDS): the phone's link adapter. It keeps the
// bonded addresses, the links and the connected watches in memory, and lets a run play the watch:
// connectRemote (a watch connects on a bonded address), receive (an item from the watch reaches
// every running DataTransactor) and getSentObjects (what the app's transactors sent, in order).
package com.ingenic.iwds.uniconnect.link;

import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.app.ConnectionHelper;
import com.ingenic.iwds.datatransactor.DataTransactor;
import com.normezo.watch.transport.IDataItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adapter {

    public static final String TAG_ANDROID_BT_DATA_CHANNEL = "AndroidBtDataChannel";

    /** What Android hands apps as the local Bluetooth address. */
    private static final String LOCAL_ADDRESS = "02:00:00:00:00:00";

    final List<String> storage = new CopyOnWriteArrayList<>();
    private final List<Link> links = new CopyOnWriteArrayList<>();
    public final List<String> connected = new CopyOnWriteArrayList<>();
    public final List<ConnectionHelper> helpers = new CopyOnWriteArrayList<>();
    public final List<DataTransactor.DataTransactCallback> transactors = new CopyOnWriteArrayList<>();
    public final List<Object> sent = new CopyOnWriteArrayList<>();

    Adapter() {
    }

    public String getLocalAddress() {
        return LOCAL_ADDRESS;
    }

    public String getLinkTag() {
        return TAG_ANDROID_BT_DATA_CHANNEL;
    }

    public Link createLink(DeviceDescriptor descriptor) {
        Link link = new Link(this);
        links.add(link);
        return link;
    }

    public void destroyLink(Link link) {
        links.remove(link);
    }

    public ArrayList<String> getBondedAddressStorage() {
        return new ArrayList<>(storage);
    }

    public void startDiscovery(DeviceDiscoveryCallbacks callbacks) {
        callbacks.onDiscoveryStarted();
        callbacks.onDiscoveryFinished();
    }

    public interface DeviceDiscoveryCallbacks {
        void onDeviceFound(RemoteDevice device);

        void onDiscoveryStarted();

        void onDiscoveryFinished();
    }

    /** The descriptor of a connected watch. */
    public DeviceDescriptor remoteDescriptor(String address) {
        return new DeviceDescriptor(address, TAG_ANDROID_BT_DATA_CHANNEL, 2, 0);
    }

    /**
     * Plays a watch connecting on the address.
     *
     * @return false when no link is bonded to it.
     */
    public boolean connectRemote(String address) {
        for (Link link : links) {
            if (address.equalsIgnoreCase(link.getBondedAddress())) {
                if (!connected.contains(link.getBondedAddress())) {
                    connected.add(link.getBondedAddress());
                }
                for (ConnectionHelper helper : helpers) {
                    helper.onConnectedDevice(remoteDescriptor(address));
                }
                return true;
            }
        }
        return false;
    }

    /** Plays the watch on the address going away. */
    public void disconnectRemote(String address) {
        for (String current : connected) {
            if (current.equalsIgnoreCase(address)) {
                connected.remove(current);
                for (ConnectionHelper helper : helpers) {
                    helper.onDisconnectedDevice(remoteDescriptor(current));
                }
            }
        }
    }

    /** Plays an item arriving from the watch. */
    public void receive(IDataItem item) {
        for (DataTransactor.DataTransactCallback transactor : transactors) {
            transactor.onReceive(item);
        }
    }

    public List<Object> getSentObjects() {
        return new ArrayList<>(sent);
    }
}
