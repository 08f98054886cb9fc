package com.normezo.watch.companion.watchface;

import android.content.Context;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

/**
 * The watch faces of each device, one WatchFace row per face, keyed by package, service and the
 * device's id. The selected face of each device is kept in the "WatchFace" box.
 */
public class WatchFaceManager {
    /**
     * All three columns together identify a face. The same package and service on two devices are
     * two rows.
     */
    private static final String WHERE = "PackageName = ? AND ServiceName = ? AND DeviceId = ?";
    private static WatchFaceManager manager;
    private String cachedSelectedWatchFace;

    private WatchFaceManager() {
    }

    public static synchronized WatchFaceManager getManager() {
        if (manager == null) {
            manager = new WatchFaceManager();
        }
        return manager;
    }

    public boolean has(String packageName, String serviceName, String deviceId) {
        return get(packageName, serviceName, deviceId) != null;
    }

    /**
     * Null when any key is missing, since no such row can be stored.
     */
    public WatchFace get(String packageName, String serviceName, String deviceId) {
        if (packageName == null || serviceName == null || deviceId == null) {
            return null;
        }
        // executeSingle gives the first match, or null when there is none.
        return new Select().from(WatchFace.class).where(WHERE, packageName, serviceName, deviceId).executeSingle();
    }

    /**
     * True when the face was not stored yet and is stored now.
     */
    public boolean add(WatchFace watchFace) {
        // A face already stored for that device is left as it is. The update methods change it.
        if (has(watchFace.packageName, watchFace.serviceName, watchFace.deviceId)) {
            return false;
        }
        Log.d("WatchFaceManager", "Add : " + watchFace);
        // ActiveAndroid's save returns the row id, which is positive only once the row is stored.
        return watchFace.save() > 0;
    }

    public void delete(WatchFace watchFace) {
        Log.d("WatchFaceManager", "Delete : " + watchFace);
        watchFace.delete();
    }

    /**
     * This removes the faces of every device, not only the current one.
     */
    public void wipeAll() {
        new Delete().from(WatchFace.class).execute();
    }

    /**
     * A face not stored yet is not created, so the call does nothing. The label comes before
     * deviceId.
     */
    public void updateLabel(String packageName, String serviceName, String label, String deviceId) {
        WatchFace watchFace = get(packageName, serviceName, deviceId);
        if (watchFace != null) {
            watchFace.label = label;
            watchFace.save();
        }
    }

    public void updateSlpt(String packageName, String serviceName, boolean hasSlpt, String deviceId) {
        WatchFace watchFace = get(packageName, serviceName, deviceId);
        if (watchFace != null) {
            watchFace.hasSlpt = hasSlpt;
            watchFace.save();
        }
    }

    /**
     * Stores "package/service" as the selected face of the device.
     */
    public void setSelectedWatchFace(Context context, String packageName, String serviceName, String deviceId) {
        // Package a.b with service a.b.Face gives "a.b/a.b.Face", kept under "Selected_" plus the
        // device id.
        cachedSelectedWatchFace = packageName + "/" + serviceName;
        Log.d("WatchFaceManager", "Selected : " + cachedSelectedWatchFace + ", DeviceId : " + deviceId);
        Box.getBox(context, "WatchFace").put("Selected_" + deviceId, cachedSelectedWatchFace);
    }

    public void clearCachedSelectedWatchFace() {
        // Only the cache is cleared. The stored selection stays in the box.
        cachedSelectedWatchFace = null;
    }
}
