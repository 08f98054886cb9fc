/*
 * Abstract base for dated rows stored through ActiveAndroid, holding the date, summary and synced
 * columns plus the column names that HealthDataItem reuses. Date sits in the unique group "group"
 * with ABORT, so a subclass that adds its own column to that group makes the combination unique,
 * and saving a duplicate aborts instead of replacing the existing row.
 */
package com.normezo.watch.dataflow.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

public abstract class DataItem extends Model implements Dated {

    public static final String COLUMN_DATA = "data";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_HEART_RATE_DATA = "heart_rate_data";
    public static final String COLUMN_SUMMARY = "summary";
    public static final String COLUMN_SYNCED = "synced";
    public static final String COLUMN_TIMEZONE = "timezone";

    /**
     * Sync state is a bit mask with watch bits at the bottom and cloud bits at 1024 and 2048,
     * giving SYNCED_WATCH 3, SYNCED_CLOUD 3072 and SYNCED_ALL 3075; for example, synced 1027
     * masked with SYNCED_CLOUD yields 1024, meaning only the cloud summary bit is set.
     */
    public static final int SYNCED_CLOUD_SUMMARY = 1 << 10;
    public static final int SYNCED_CLOUD_DATA = 1 << 11;
    public static final int SYNCED_CLOUD = SYNCED_CLOUD_SUMMARY | SYNCED_CLOUD_DATA;
    private static final int SYNCED_WATCH_SUMMARY = 1;
    private static final int SYNCED_WATCH_DATA = 1 << 1;
    public static final int SYNCED_WATCH = SYNCED_WATCH_SUMMARY | SYNCED_WATCH_DATA;
    public static final int SYNCED_ALL = SYNCED_WATCH | SYNCED_CLOUD;

    @Column(name = COLUMN_DATE, notNull = true,
            uniqueGroups = {"group"}, onUniqueConflicts = {Column.ConflictAction.ABORT},
            indexGroups = {COLUMN_DATE})
    protected String date;

    @Column(name = COLUMN_SUMMARY)
    protected String summary;

    @Column(name = COLUMN_SYNCED)
    protected int synced;

    @Override
    public String getDate() {
        return date;
    }

    public String getSummary() {
        return summary;
    }

    public int getSynced() {
        return synced;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Overwrites the entire mask, so adding one flag means OR-ing it with getSynced() first.
     */
    public void setSynced(int synced) {
        this.synced = synced;
    }

    public String toStringShort() {
        final StringBuilder builder = new StringBuilder();
        builder.append("<Date : ");
        builder.append(date);
        builder.append(", Synced : ");
        builder.append(synced);
        builder.append(" ");
        builder.append(super.toString());
        builder.append(">");
        return builder.toString();
    }

}
