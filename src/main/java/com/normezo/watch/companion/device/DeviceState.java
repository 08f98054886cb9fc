package com.normezo.watch.companion.device;

import com.google.gson.annotations.SerializedName;

/**
 * A device's flags, persisted with it through Gson; the serialized names are the stored keys.
 */
public class DeviceState implements Cloneable {

    /**
     * Gson reads and writes these keys. Changing a serialized name makes values stored under the
     * old key load as false. Renaming the Java field alone changes nothing stored.
     */
    @SerializedName("active")
    private boolean active;

    @SerializedName("connected")
    private boolean connected;

    @SerializedName("syncedToCloud")
    private boolean syncedToCloud;

    /**
     * Every field is a primitive, so a shallow copy is enough.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isActive() {
        return active;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isSyncedToCloud() {
        return syncedToCloud;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setSyncedToCloud(boolean syncedToCloud) {
        this.syncedToCloud = syncedToCloud;
    }
}
