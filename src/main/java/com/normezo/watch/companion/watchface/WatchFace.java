/*
 * ActiveAndroid record of one watch face, stored as a row of the WatchFaces table with one column
 * per annotated public field. The constructors fill different subsets of the fields, and any field
 * they skip keeps its Java default of null or false. deviceId is set only through its setter or by
 * direct assignment.
 */
package com.normezo.watch.companion.watchface;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "WatchFaces")
public class WatchFace extends Model {

    @Column(name = "PackageName")
    public String packageName;
    @Column(name = "ServiceName")
    public String serviceName;
    @Column(name = "Label")
    public String label;
    @Column(name = "PreviewThumb")
    public byte[] previewThumb;
    @Column(name = "HasSlpt")
    public boolean hasSlpt;
    @Column(name = "DeviceId")
    public String deviceId;

    /**
     * ActiveAndroid needs a no-argument constructor to create instances when it loads rows.
     */
    public WatchFace() {
    }

    public WatchFace(String packageName, String serviceName, String label, byte[] previewThumb, boolean hasSlpt) {
        this.packageName = packageName;
        this.serviceName = serviceName;
        this.label = label;
        this.previewThumb = previewThumb;
        this.hasSlpt = hasSlpt;
    }

    public WatchFace(String packageName, String serviceName, String label, byte[] previewThumb) {
        this.packageName = packageName;
        this.serviceName = serviceName;
        this.label = label;
        this.previewThumb = previewThumb;
    }

    public WatchFace(String packageName, String serviceName, String label) {
        this.packageName = packageName;
        this.serviceName = serviceName;
        this.label = label;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        // previewThumb is concatenated as an array reference, so the output shows its type and
        // hash rather than the image bytes.
        return super.toString() +
                " : <" +
                "PackageName : " + packageName +
                ", ServiceName : " + serviceName +
                ", Label : " + label +
                ", HasSlpt : " + hasSlpt +
                ", DeviceId : " + deviceId +
                ", PreviewThumb : " + previewThumb +
                ">";
    }
}
