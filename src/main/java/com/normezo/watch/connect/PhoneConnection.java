/*
 * Manages links from this side to remote devices over the IWDS Bluetooth data channel, built on
 * the base class's init sequence. At init, IWDS is initialized with the values 2 and 1; if
 * Bluetooth is off, link setup waits for a state broadcast. Once a device descriptor exists, each
 * address in the adapter's bonded-address storage gets its own bonded link, and bind, unbind and
 * unbindAll later add, unbond and destroy links. The shared links list is read and changed only
 * under its own lock.
 */
package com.normezo.watch.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.normezo.watch.util.Log;
import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.uniconnect.link.Adapter;
import com.ingenic.iwds.uniconnect.link.Link;
import com.ingenic.iwds.uniconnect.link.RemoteDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Phone连接.
 * <p>负责Watch端绑定蓝牙地址等相关操作.</p>
 *
 */
public class PhoneConnection extends BaseConnection {
    /**
     * Links whose bond succeeded; initial binding and later bind, unbind and lookup calls all read
     * or change it under a lock on this list.
     */
    private final List<Link> links = new ArrayList<>();
    /**
     * Calls the base initBTLink directly, bypassing this class's override and its Bluetooth check,
     * then unregisters itself so link setup runs once per deferral.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(tag(), "Receive BT State Changed!!");
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The MIN_VALUE default means an intent without the state extra never counts as
                // STATE_ON.
                int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                if (state == BluetoothAdapter.STATE_ON) {
                    Log.d(tag(), "Receive BT State Changed : ON!!");
                    PhoneConnection.super.initBTLink();
                    mAppContext.unregisterReceiver(this);
                }
            }
        }
    };

    /**
     * Constructor
     *
     * @param listener The Phone side ConnectionListener.
     */
    public PhoneConnection(Connectable listener) {
        super(listener);
    }

    private Link findLink(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        Link link = null;
        synchronized (links) {
            // The loop does not stop at a match, so if several links share the address the last
            // one is returned; comparison ignores case, so "aa:bb" finds a link bonded to "AA:BB".
            for (Link l : links) {
                if (address.equalsIgnoreCase(l.getBondedAddress())) {
                    link = l;
                }
            }
        }
        Log.d(tag(), "Found Link : " + address + ", " + link);
        return link;

    }

    private void bindSavedAddresses() {
        List<String> listBondedAddress = getBondedAddresses();

        Log.i(tag(), "Bind Saved Addresses : " + listBondedAddress);
        // A null list, as when no adapter is set, binds nothing.
        if (listBondedAddress == null) {
            return;
        }

        synchronized (links) {
            // Creates a new link for each stored address; links whose bond fails are destroyed,
            // not kept in the list.
            for (String address : listBondedAddress) {
                Link link = mAdapter.createLink(mDescriptor);
                boolean ret = link.bondAddress(address);
                if (ret) {
                    links.add(link);
                } else {
                    mAdapter.destroyLink(link);
                }
                Log.d(tag(), "Bond <" + address + ">, Success : " + ret);
            }
        }
    }

    /**
     * Bind the address.
     *
     * @param address The bluetooth address to be bind.
     * @return true if the address bind succeeded.
     */
    public boolean bind(String address) {
        // The descriptor is only created when the adapter reported a non-empty local address, so
        // without it no link can be created.
        if (mDescriptor == null) {
            return false;
        }
        List<String> listBondedAddress = getBondedAddresses();

        // An address already in the adapter's stored list counts as bound and creates no new link.
        if (listBondedAddress != null && listBondedAddress.contains(address)) {
            return true;
        }
        Link link = mAdapter.createLink(mDescriptor);
        boolean ret = link.bondAddress(address);
        if (ret) {
            synchronized (links) {
                links.add(link);
            }
        } else {
            mAdapter.destroyLink(link);
        }
        return ret;
    }

    @Override
    protected DeviceDescriptor createDeviceDescriptor(Adapter adapter) {
        // Uses the same two values, 2 and 1, that initIWDS passes to IwdsApplication.initialize.
        return new DeviceDescriptor(
                adapter.getLocalAddress(), adapter.getLinkTag(),
                2,
                1);
    }

    /**
     * Returns the bonded addresses.
     *
     * @return The bonded addresses.
     */
    public ArrayList<String> getBondedAddresses() {
        if (mAdapter == null) {
            return null;
        }
        return mAdapter.getBondedAddressStorage();
    }

    @Override
    protected void initBTLink() {
        // When Bluetooth is off, creating the descriptor and binding saved addresses wait until
        // stateReceiver sees the adapter turn on.
        if (isBluetoothOn()) {
            super.initBTLink();
        } else {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            mAppContext.registerReceiver(stateReceiver, filter);
        }
    }

    @Override
    protected void initIWDS() {
        Log.i(tag(), "Init IWDS : 2, DEVICE_CLASS_MOBILE");
        mIwds.initialize(mAppContext, 2, 1);
    }

    /**
     * Returns whether the address is connected or not.
     *
     * @param address The bluetooth address to be checked.
     * @return true if the address is connected.
     */
    public boolean isConnected(String address) {
        Link link = findLink(address);
        // An unknown or empty address gives false, as does a found link whose state is not 1.
        boolean ret = link != null && link.getState() == 1;
        Log.d(tag(), "IsConnected : " + address + ", " + ret);
        return ret;
    }

    @Override
    protected void linkStartServerOrBond() {
        // Without a descriptor, no links are created from the stored addresses.
        if (mDescriptor != null) {
            bindSavedAddresses();
        }
    }

    /**
     * Start discovery.
     */
    public void startDiscovery() {
        // The callbacks only log; found devices are neither recorded nor bonded. The adapter must
        // already be set by init.
        mAdapter.startDiscovery(new Adapter.DeviceDiscoveryCallbacks() {
            @Override
            public void onDeviceFound(RemoteDevice remoteDevice) {
                Log.d("Connection-Phone", "OnDeviceFound : " + remoteDevice);
            }

            @Override
            public void onDiscoveryStarted() {
                Log.d("Connection-Phone", "OnDiscoveryStarted!!");
            }

            @Override
            public void onDiscoveryFinished() {
                Log.d("Connection-Phone", "OnDiscoveryFinished!!");
            }
        });
    }

    @Override
    protected String tag() {
        return "Connection-Phone";
    }

    /**
     * Unbind the address.
     *
     * @param address The bluetooth address to be unbind.
     */
    public void unbind(String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        Link link = null;
        synchronized (links) {
            for (Link l : links) {
                // Only a bonded link matches, and the last matching one in the list is chosen.
                if (address.equalsIgnoreCase(l.getBondedAddress()) && l.isBonded()) {
                    link = l;
                }
            }
        }
        Log.d(tag(), "Unbind : " + address + ", " + link);
        if (link != null) {
            // The link is unbonded and destroyed before it leaves the list; an address with no
            // bonded link does nothing.
            link.unbond();
            mAdapter.destroyLink(link);
            synchronized (links) {
                links.remove(link);
            }
        }
    }

    /**
     * Unbind all address.
     */
    public void unbindAll() {
        // Clears the list while holding the lock, then unbonds outside it, so callbacks cannot
        // block other users. Links that are not bonded are only destroyed.
        List<Link> unbindLinks = new ArrayList<>();
        synchronized (links) {
            for (Link link : links) {
                if (link.isBonded()) {
                    unbindLinks.add(link);
                } else {
                    mAdapter.destroyLink(link);
                }
            }
            // Clearing inside the lock drops both destroyed and pending links, so the loop below
            // works only on its own copy.
            links.clear();
        }
        Log.d(tag(), "Unbind All : " + Arrays.toString(unbindLinks.toArray()));
        for (Link link : unbindLinks) {
            link.unbond();
            mAdapter.destroyLink(link);
        }
    }
}
