/*
 * Carries the model, build, battery and storage details of a paired watch inside a Device,
 * serialized by Gson under the key in each SerializedName. The class has an implicit no-argument
 * constructor, so its field defaults still hold for any key missing from stored JSON. Every field
 * is a String or a primitive, so the shallow Object.clone that Device.clone calls yields a fully
 * independent copy.
 */
package com.normezo.watch.companion.device;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo implements Cloneable {

    @SerializedName("modelNumber")
    private String modelNumber = "";

    @SerializedName("buildNumber")
    private String buildNumber = "";

    @SerializedName("normezoModel")
    private String normezoModel;

    /**
     * Stored under "normezoBuildNumber"; changing the annotation value would stop existing stored
     * JSON from filling this field.
     */
    @SerializedName("normezoBuildNumber")
    private int normezoBuildNum;

    /**
     * Battery level and both storage figures start at -1 and keep that value until a setter or
     * stored JSON supplies one.
     */
    @SerializedName("batteryLevel")
    private int batteryLevel = -1;

    @SerializedName("storageAvailable")
    private long storageAvailable = -1;

    @SerializedName("storageTotal")
    private long storageTotal = -1;

    @SerializedName("experienceMode")
    private boolean experienceMode;

    /**
     * Defaults to an empty string, unlike normezoModel, which stays null until it is set.
     */
    @SerializedName("androidDeviceId")
    private String androidDId = "";

    /**
     * Serialized under the single-letter key "v", so the key and the field name differ.
     */
    @SerializedName("v")
    private int version;

    public int batteryLevel() {
        return batteryLevel;
    }

    public String buildNumber() {
        return buildNumber;
    }

    /**
     * Left protected, which still lets Device call it because both classes share a package.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getAndroidDId() {
        return androidDId;
    }

    public int getNormezoBuildNum() {
        return normezoBuildNum;
    }

    public String getNormezoModel() {
        return normezoModel;
    }

    public boolean isExperienceMode() {
        return experienceMode;
    }

    public String modelNumber() {
        return modelNumber;
    }

    public void setAndroidDId(String androidDId) {
        this.androidDId = androidDId;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setExperienceMode(boolean experienceMode) {
        this.experienceMode = experienceMode;
    }

    public void setNormezoBuildNum(int normezoBuildNum) {
        this.normezoBuildNum = normezoBuildNum;
    }

    public void setNormezoModel(String normezoModel) {
        this.normezoModel = normezoModel;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setStorageAvailable(long storageAvailable) {
        this.storageAvailable = storageAvailable;
    }

    public void setStorageTotal(long storageTotal) {
        this.storageTotal = storageTotal;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long storageAvailable() {
        return storageAvailable;
    }

    public long storageTotal() {
        return storageTotal;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not, so a null normezoModel
        // prints as 'null'.
        final StringBuilder sb = new StringBuilder()
                .append('<')
                .append("modelNumber : '").append(modelNumber).append('\'')
                .append(", buildNumber : '").append(buildNumber).append('\'')
                .append(", normezoModel : '").append(normezoModel).append('\'')
                .append(", normezoBuildNum : ").append(normezoBuildNum)
                .append(", batteryLevel : ").append(batteryLevel)
                .append(", storageAvailable : ").append(storageAvailable)
                .append(", storageTotal : ").append(storageTotal)
                .append(", isExperienceMode : ").append(experienceMode)
                .append(", androidDId : '").append(androidDId).append('\'')
                .append(", version : ").append(version)
                .append('>');
        return sb.toString();
    }

    public int version() {
        return version;
    }
}
