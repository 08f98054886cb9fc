/*
 * Keeps the process-wide list of paired watches and tracks which one is current. The whole list is
 * persisted as one Gson JSON string under "Devices" in a Box named "Device-Manager". getManager
 * creates the single instance and loads the list once; after that, each change goes through save
 * or remove, which replace the entry with the matching address, re-sort with DeviceComparator and
 * rewrite the full JSON. The devices list is the lock for all list access, and because Java
 * monitors are reentrant, save can call find while it already holds that lock.
 */
package com.normezo.watch.companion.device;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceManager {



    private static DeviceManager instance;

    private Context context;

    /**
     * Filled only by channelChanged and never persisted, so it is empty after each process start;
     * an id with no entry reads as unavailable.
     */
    private Map<String, Boolean> channelAvailability;

    /**
     * Not guarded by the devices lock; it is set by loadDevices, active, inactive, remove and
     * clear.
     */
    private Device currentDevice;

    private final List<Device> devices;



    private DeviceManager(Context context) {
        this.context = context;
        this.devices = new ArrayList<Device>();
        this.channelAvailability = new HashMap<String, Boolean>();
    }

    private void loadDevices() {
        final Box box = Box.getBox(context, "Device-Manager");
        final String json = box.getString("Devices");
        Log.json("Device-Manager", "Load Devices : ", json);
        synchronized (devices) {
            if(!TextUtils.isEmpty(json)) {
                final List<Device> devicesList = new Gson().fromJson(json, new TypeToken<ArrayList<Device>>() {
                }.getType());
                // Loaded devices are appended to whatever is already in the list, which is empty
                // when getManager makes its single call.
                devices.addAll(devicesList);
                Log.d("Device-Manager", "Load Devices : " + devices.size() + ", " + devices);
                if(devices.size() > 0) {
                    Collections.sort(devices, new DeviceComparator());
                    for(Device device : devices) {
                        // Each loaded device starts disconnected; this changes memory only and
                        // reaches storage with the next save.
                        device.setConnected(false);
                        // If several devices are active, the last one in sorted order becomes
                        // current.
                        if(device.isActive()) {
                            setCurrentDevice(device);
                        }
                    }
                    // With none active, the first device in sorted order is activated, which also
                    // rewrites the stored list; active reenters the devices lock through save and
                    // find.
                    if(currentDevice == null) {
                        active(devices.get(0));
                    }
                }
            }
        }
    }

    private void setCurrentDevice(Device device) {

        Log.d("Device-Manager", "Update CurrentDevice : " + device + ", Prev : " + this.currentDevice);
        this.currentDevice = device;
    }

    private void markConnected(@NonNull Device device) {
        device.setConnected(true);
        save(device);
    }

    private void markDisconnected(@NonNull Device device) {
        device.setConnected(false);
        save(device);
    }

    /**
     * Lazy singleton, created and loaded once under the class lock. The application context is
     * held so no activity is retained.
     */
    public static synchronized DeviceManager getManager(Context context) {
        if(instance == null) {
            instance = new DeviceManager(context.getApplicationContext());
            instance.loadDevices();
        }
        return instance;
    }

    /**
     * save ignores a device whose address is not yet in the list, so for a new device the active
     * flag stays in memory only; the device becomes current either way. Other devices keep their
     * own active flags.
     */
    public void active(@NonNull Device device) {
        device.setActive(true);
        save(device);
        setCurrentDevice(device);
    }

    public void channelChanged(String deviceId, boolean available) {
        this.channelAvailability.put(deviceId, available);
    }

    /**
     * Empties both the in-memory list and the Box under the lock; channelAvailability is left as
     * it is.
     */
    public void clear() {
        Log.d("Device-Manager", "Clear All Devices!!");
        synchronized (devices) {
            setCurrentDevice(null);
            devices.clear();
            Box.getBox(context, "Device-Manager").clear();
        }
    }

    /**
     * An unknown address is ignored; a known one is flagged connected and the whole list is
     * rewritten.
     */
    public void connected(String address) {
        Device device = find(address);
        if(device != null) {
            markConnected(device);
        }
    }

    public void disconnected(String address) {
        Device device = find(address);
        if(device != null) {
            markDisconnected(device);
        }
    }

    /**
     * A linear scan that compares addresses exactly and returns the first match, or null; a null
     * address matches nothing.
     */
    public Device find(String address) {
        Device device = null;
        synchronized (devices) {
            for(final Device current : devices) {
                if(current.address().equals(address)) {
                    device = current;
                    break;
                }
            }
        }
        Log.d("Device-Manager", "Find Device : " + address + ", " + device);
        return device;
    }

    public Device findByDeviceId(String deviceId) {
        if(TextUtils.isEmpty(deviceId)) {
            Log.w("Device-Manager", "Find Device by DID : " + deviceId + ", Ignore!!");
            return null;
        }
        Device device = null;
        synchronized (devices) {
            for(final Device current : devices) {
                // The value "UnknownDID" matches whichever device comes first in the list, while
                // any other id must equal a device's cpuId.
                if(TextUtils.equals(deviceId, "UnknownDID") || TextUtils.equals(deviceId, current.getCpuId())) {
                    device = current;
                    break;
                }
            }
        }
        Log.d("Device-Manager", "Find Device by DID : " + deviceId + ", " + device);
        return device;
    }

    public Device findByModel(String model) {
        if(TextUtils.isEmpty(model)) {
            Log.w("Device-Manager", "Find Device by Model : " + model + ", Ignore!!");
            return null;
        }
        Device device = null;
        synchronized (devices) {
            for(final Device current : devices) {
                if(TextUtils.equals(model, current.info().getNormezoModel())) {
                    device = current;
                    break;
                }
            }
        }
        Log.d("Device-Manager", "Find Device by model : " + model + ", " + device);
        return device;
    }

    /**
     * Returns the first device whose model matches the data-source host; an unknown source always
     * yields null. Synchronized on the list, like the other lookups.
     */
    public Device findDeviceByDataSource(String source) {
        Device selected = null;
        synchronized (devices) {
            for(Device device : devices) {
                if("run.watch.normezo.com".equalsIgnoreCase(source)) {
                    if(DeviceUtil.isModelHuanghe(device)) {
                        return device;
                    }
                    continue;
                }
                if("run.watch.everest.normezo.com".equalsIgnoreCase(source)) {
                    if(DeviceUtil.isModelEverest(device)) {
                        return device;
                    }
                    continue;
                }
                if("run.watch.everests.normezo.com".equalsIgnoreCase(source)) {
                    if(DeviceUtil.isModelEverestS(device)) {
                        return device;
                    }
                    continue;
                }
                if("run.watch.qogir.normezo.com".equalsIgnoreCase(source)) {
                    if(DeviceUtil.isModelQogir(device)) {
                        return device;
                    }
                    continue;
                }
            }
        }
        return selected;
    }

    public List<Device> getAll() {
        ArrayList<Device> allDevices = null;
        synchronized (devices) {
            allDevices = new ArrayList<Device>(devices);
        }
        Log.d("Device-Manager", "All Devices : " + allDevices.size() + ", " + allDevices);
        return allDevices;
    }

    public int getAllCount() {
        int size = 0;
        synchronized (devices) {
            size = devices.size();
        }
        Log.d("Device-Manager", "All Devices : " + devices.size());
        return size;
    }

    public Device getCurrentDevice() {
        return currentDevice;
    }

    public boolean hasBoundDevice() {
        Log.d("Device-Manager", "Has Bound Device : " + (currentDevice != null));
        if(currentDevice != null) {
            return true;
        }
        return false;
    }

    public void inactive(@NonNull Device device) {
        device.setActive(false);
        save(device);
        if(currentDevice != null && currentDevice.address().equals(device.address())) {
            setCurrentDevice(null);
        }
    }

    public boolean isBindedEverest() {
        synchronized (devices) {
            for (int i = 0, size = devices.size(); i < size; ++i) {
                Device device = devices.get(i);
                if (DeviceUtil.isModelEverest(device)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when a current device exists and its state reports it as connected.
     */
    public boolean isBoundDeviceConnected() {
        boolean hasBoundDevice = currentDevice != null;
        boolean isConnected = hasBoundDevice && currentDevice.isConnected();
        Log.d("Device-Manager", "Has Bound Device : " + hasBoundDevice + ", Is Connected : " + isConnected);
        return isConnected;
    }

    /**
     * Three or more stored devices count as exceeded; with two it returns false.
     */
    public boolean isBoundDeviceExceed() {
        if (getAllCount()>= 3) {
            return true;
        }
        return false;
    }

    public boolean isChannelAvailable(String deviceId) {
        boolean available = false;
        Boolean state = this.channelAvailability.get(deviceId);
        available = state != null && state.booleanValue();

        Log.d("Device-Manager", "IsChannelAvailable : " + deviceId + ", Available : " + available);
        return available;
    }

    /**
     * Re-sorts and rewrites the stored list even when no device matched. It then clears
     * currentDevice, outside the lock, if that device had the same address.
     */
    public void remove(Device device) {
        synchronized (devices) {
            final Device d = find(device.address());
            if(d != null) {
                devices.remove(d);
            }
            Collections.sort(devices, new DeviceComparator());
            final Box box = Box.getBox(context, "Device-Manager");
            final String json = new Gson().toJson(devices);
            Log.json("Device-Manager", "Save Devices : " + devices.size() + ", " + devices, json);
            box.put("Devices", json);
        }
        if(currentDevice != null && currentDevice.address().equals(device.address())) {
            setCurrentDevice(null);
        }
    }

    public void save(Device device) {
        save(device, false);
    }

    /**
     * With addIfNotExist false, an address not in the list is ignored and nothing is written.
     * Otherwise, the stored entry is replaced by this object rather than merged, and currentDevice
     * keeps whichever object it already referenced.
     */
    public void save(Device device, boolean addIfNotExist) {
        Log.d("Device-Manager", "Save Device : " + device + ", AddIfNotExist : " + addIfNotExist);
        synchronized (devices) {
            final Device d = find(device.address());

            if(d != null || addIfNotExist) {
                if(d != null) {
                    devices.remove(d);
                }
                // Added at the end and then sorted, so a device's position depends only on
                // DeviceComparator.
                devices.add(device);
                Collections.sort(devices, new DeviceComparator());
                final Box box = Box.getBox(context, "Device-Manager");
                final String json = new Gson().toJson(devices);
                Log.json("Device-Manager", "Save Devices : " + devices.size() + ", " + devices, json);
                box.put("Devices", json);
            }
        }
    }

}
