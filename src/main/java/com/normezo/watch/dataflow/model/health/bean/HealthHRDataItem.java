/*
 * Stores one heart-rate sample per device and timestamp in heart_rate_did; did and timestamp share
 * the unique group "group" with ABORT, and timestamp is indexed and NOT NULL. In memory, equality
 * follows timestamp alone, so sets and maps group samples differently from the table.
 */
package com.normezo.watch.dataflow.model.health.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "heart_rate_did")
public class HealthHRDataItem extends Model {

    @Column(name = "did", onUniqueConflicts = {Column.ConflictAction.ABORT},
            uniqueGroups = {"group"})
    private String deviceId;

    /**
     * Not a column, so deviceSource is lost on save and is 0 after loading.
     */
    private int deviceSource;

    private static final String COLUMN_HEART_RATE = "heart_rate";

    @Column(name = COLUMN_HEART_RATE)
    private int heartRate;

    private static final String COLUMN_TIMESTAMP = "timestamp";

    @Column(name = COLUMN_TIMESTAMP, onUniqueConflicts = {Column.ConflictAction.ABORT},
            uniqueGroups = {"group"}, index = true, notNull = true)
    private long timestamp;

    private static final String COLUMN_TIMEZONE = "timezone";

    /**
     * Timezone is an int column here, whereas HealthDataItem keeps its timezone as a string.
     */
    @Column(name = COLUMN_TIMEZONE)
    private int timezone;

    /**
     * Equality uses only the timestamp and ignores device id, while uniqueness in the database
     * also uses the device; hashCode follows the same timestamp.
     */
    @Override
    public boolean equals(Object o) {
        // For example, samples from devices A and B both at timestamp 1000 are equal, so adding
        // both to a HashSet keeps only the first, although the table would accept both rows.
        return (o instanceof HealthHRDataItem) && (this.timestamp == ((HealthHRDataItem) o).timestamp);
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals: any field added to equals has to be added here too.
        return Long.hashCode(timestamp);
    }

    public String getDId() {
        return deviceId;
    }

    public int getDeviceSource() {
        return deviceSource;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setDId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceSource(int deviceSource) {
        this.deviceSource = deviceSource;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<Timestamp : ");
        builder.append(timestamp);
        builder.append(", DID : ");
        builder.append(deviceId);
        builder.append(", DeviceSource : ");
        builder.append(deviceSource);
        builder.append(", Timezone : ");
        builder.append(timezone);
        builder.append(" HeartRate : ");
        builder.append(heartRate);
        builder.append(">");
        return builder.toString();
    }

    /**
     * Omits device source and timezone, keeping only timestamp, did and heart rate.
     */
    public String toStringShort() {
        StringBuilder builder = new StringBuilder();
        builder.append("<Timestamp : ");
        builder.append(timestamp);
        builder.append(", DID : ");
        builder.append(deviceId);
        builder.append(", HR : ");
        builder.append(heartRate);
        builder.append(">");
        return builder.toString();
    }
}
