/*
 * Stores one health record per date and device in health_data_did, holding raw data and heart-rate
 * blobs, a timezone string, and the summary and sync mask from DataItem. Because did joins date's
 * unique group with ABORT and its index group, the (date, did) pair is both unique and indexed.
 * SQLite treats NULLs as distinct, so rows with a null did are not blocked by that constraint.
 */
package com.normezo.watch.dataflow.model.health.bean;

import android.support.annotation.NonNull;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.normezo.watch.dataflow.model.DataItem;

@Table(name = "health_data_did")
public class HealthDataItem extends DataItem {

    @Column(name = "did", onUniqueConflicts = {Column.ConflictAction.ABORT},
            uniqueGroups = {"group"}, indexGroups = {DataItem.COLUMN_DATE})
    private String deviceId;

    @Column(name = DataItem.COLUMN_DATA)
    private byte[] data;

    @Column(name = DataItem.COLUMN_HEART_RATE_DATA)
    private byte[] heartRateData;

    private int deviceSource;

    @Column(name = DataItem.COLUMN_TIMEZONE)
    private String timezone;

    public HealthDataItem() {
    }

    public HealthDataItem(@NonNull String date) {
        this.date = date;
    }

    public String getDId() {
        return deviceId;
    }

    public byte[] getData() {
        return data;
    }

    public int getDeviceSource() {
        return deviceSource;
    }

    public byte[] getHeartRateData() {
        return heartRateData;
    }

    public void setDId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public void setHeartRateData(byte[] heartRateData) {
        this.heartRateData = heartRateData;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("\n<Date : ");
        builder.append(date);
        builder.append(", DID : ");
        builder.append(deviceId);
        builder.append(", DeviceSource : ");
        builder.append(deviceSource);
        builder.append(", Summary Raw : ");
        builder.append(summary);
        builder.append(", Data : ");
        // Prints array lengths rather than bytes, so a 120-byte blob appears as 120 and a missing
        // one as null.
        builder.append(data != null ? String.valueOf(data.length) : "null");
        builder.append(", HearRateData : ");
        builder.append(heartRateData != null ? String.valueOf(heartRateData.length) : "null");
        builder.append(">");
        return builder.toString();
    }

}
