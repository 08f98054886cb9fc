/*
 * Holds the record of one paired watch, persisted by DeviceManager through Gson, with each field's
 * JSON key given by its SerializedName. The connection, active and cloud-sync flags are delegated
 * to a nested DeviceState, while model, build and storage details live in a nested DeviceInfo.
 * clone copies both nested objects, so a copy's flags and info can change without touching the
 * original.
 */
package com.normezo.watch.companion.device;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Device implements Cloneable {

    @SerializedName("state")
    private DeviceState state;

    @SerializedName("info")
    private DeviceInfo info;

    @SerializedName("address")

    private String address;

    @SerializedName("cpuId")

    private String cpuId;

    /**
     * Starts empty, and isBound starts true, but these initializers apply only to objects built
     * with the constructor below.
     */
    @SerializedName("SN")
    private String sn = "";
    @SerializedName("bindingState")
    private int bindingState = 0;
    @SerializedName("lastBindingPlatform")
    private String lastBindingPlatform;

    @SerializedName("buildType")
    private String buildType;

    @SerializedName("localLanguage")
    private String localLanguage;

    @SerializedName("localRegion")
    private String localRegion;

    @SerializedName("isBound")
    private boolean isBound = true;

    @SerializedName("isOverseaEdition")
    private boolean isOverseaEdition;

    @SerializedName("bindTimestamp")
    private long bindTimestamp;

    @SerializedName("CPLC")
    private String CPLC;

    /**
     * Gson finds no no-argument constructor here, so a Device read back from JSON skips this
     * constructor and the field initializers. Its state, info and the other fields then come only
     * from the stored JSON.
     */
    public Device(@NonNull String address,  long bindTimestamp) {
        this.address = address;
        this.localLanguage = "";
        this.localRegion = "";
        this.buildType = "";
        this.bindTimestamp = bindTimestamp;
        this.state = new DeviceState();
        this.info = new DeviceInfo();
    }

    public String address() {
        return address;
    }

    /**
     * Return the last 4 characters of the address without ':' (eg. D8:FB:5E -> FB5E)
     */
    public String addressShort() {
        // Takes the two characters five to three from the end plus the last two, dropping the
        // colon between them. For "AA:BB:CC:D8:FB:5E" (length 17) that is substring(12,14) = "FB"
        // plus substring(15) = "5E". An address shorter than five characters throws
        // StringIndexOutOfBoundsException.
        return new StringBuilder()
                .append(address.substring(address.length() - 5, address.length() - 3))
                .append(address.substring(address.length() - 2))
                .toString();
    }

    public long bindTimestamp() {
        return bindTimestamp;
    }

    @Override
    public Device clone() {
        try {
            // super.clone copies every field shallowly. Strings and primitives can be shared, but
            // info and state are replaced with their own copies, so flag setters on the copy stay
            // local to it.
            Device d = (Device) super.clone();
            d.info = (DeviceInfo) info.clone();
            d.state = (DeviceState) state.clone();
            return d;
        } catch (CloneNotSupportedException e) {
            // The checked exception is rethrown unchecked, so callers of clone need no try block.
            throw new RuntimeException(e);
        }
    }

    public int getBindingState() {
        return bindingState;
    }

    public String getBuildType() {
        return buildType;
    }

    public String getCplc() {
        return CPLC;
    }

    public String getCpuId() {
        return cpuId;
    }

    public String getLastBindingPlatform() {
        return lastBindingPlatform;
    }

    public String getLocalLanguage() {
        return localLanguage;
    }

    public String getLocalRegion() {
        return localRegion;
    }

    public String getSN() {
        return sn;
    }

    public DeviceInfo info() {
        return info;
    }

    public boolean isActive() {
        return this.state.isActive();
    }

    public boolean isBound() {
        return this.isBound;
    }

    public boolean isConnected() {
        return this.state.isConnected();
    }

    /**
     * The exact inverse of isSyncedToCloud; both read the flag from state.
     */
    public boolean isNeedSyncToCloud() {
        return !this.state.isSyncedToCloud();
    }

    public boolean isOverseaEdition() {
        return isOverseaEdition;
    }

    public boolean isSyncedToCloud() {
        return this.state.isSyncedToCloud();
    }

    public void setActive(boolean active) {
        this.state.setActive(active);
    }

    public void setBindingState(int bindingState) {
         this.bindingState = bindingState;
    }

    public void setBound(boolean isBound) {
        this.isBound = isBound;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    public void setConnected(boolean connected) {
        this.state.setConnected(connected);
    }

    public void setCplc(String cplc) {
        this.CPLC = cplc;
    }

    public void setCpuId(String cpuId) {
        this.cpuId = cpuId;
    }

    public void setLastBindingPlatform(String lastBindingPlatform) {
        this.lastBindingPlatform = lastBindingPlatform;
    }

    public void setLocalLanguage(String localLanguage) {
        this.localLanguage = localLanguage;
    }

    public void setLocalRegion(String localRegion) {
        this.localRegion = localRegion;
    }

    public void setOverseaEdition(boolean overseaEdition) {
        isOverseaEdition = overseaEdition;
    }

    public void setSN(String sn) {
        this.sn = sn;
    }

    public void setSyncedToCloud(boolean syncedToCloud) {
        this.state.setSyncedToCloud(syncedToCloud);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("\n<");
        // Shows only the address, cpuId and active flag, which is what DeviceManager's log lines
        // print for each device.
        sb.append(address)
                .append(", ")
                .append(cpuId)
                .append(", State Active : ").append(state.isActive())
                .append('>');
        return sb.toString();
    }
}
