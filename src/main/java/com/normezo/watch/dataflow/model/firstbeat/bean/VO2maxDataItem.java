/*
 * Holds one day's running and walking values, read by Gson from the keys dayId, vo2_max_run,
 * vo2_max_walking and update_time and saved by ActiveAndroid into vo2_max_data. As in
 * SportLoadDataItem, a unique date with REPLACE keeps at most one row per date, and the latest
 * write wins.
 */
package com.normezo.watch.dataflow.model.firstbeat.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.normezo.watch.util.TimeUtil;

/**
 * 最大摄氧数据
 */
@Table(name = "vo2_max_data")
public class VO2maxDataItem extends Model {

    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_VO2_MAX_RUN = "vo2_max_run";
    public static final String COLUMN_VO2_MAX_WALK = "vo2_max_walk";

    private static final String COLUMN_UPDATE_TIME = "update_time";

    /**
     * 日期标识号
     */
    @SerializedName("dayId")
    @Column(name = COLUMN_DATE, notNull = true,
            uniqueGroups = {"group"}, onUniqueConflicts = {Column.ConflictAction.REPLACE},
            indexGroups = {COLUMN_DATE})
    private String date;

    /**
     * 跑步状态下测的最大摄氧
     */
    @SerializedName("vo2_max_run")
    @Column(name = COLUMN_VO2_MAX_RUN)
    private float vo2maxRun = -1;

    /**
     * 步行状态下测的最大摄氧
     */
    @SerializedName("vo2_max_walking")
    @Column(name = COLUMN_VO2_MAX_WALK)
    private float vo2maxWalk = -1;

    /**
     * 更新时间
     */
    @SerializedName("update_time")
    @Column(name = COLUMN_UPDATE_TIME)
    private long updateTime;

    public String getDate() {
        return date;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Returns -1 until a value is set or parsed, because the field starts at -1 and Gson keeps
     * that value when the key is missing; -1 therefore appears whenever no value has arrived.
     */
    public float getVo2maxRun() {
        return vo2maxRun;
    }

    /**
     * Has the same -1 starting value as the running figure; the JSON key is vo2_max_walking while
     * the column is vo2_max_walk.
     */
    public float getVo2maxWalk() {
        return vo2maxWalk;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVo2maxRun(float vo2maxRun) {
        this.vo2maxRun = vo2maxRun;
    }

    public void setVo2maxWalk(float vo2maxWalk) {
        this.vo2maxWalk = vo2maxWalk;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("\n<Date=");
        builder.append(date);
        builder.append(", VO2maxRun=");
        builder.append(vo2maxRun);
        builder.append(", VO2maxWalk=");
        builder.append(vo2maxWalk);
        builder.append(", UpdateTime=");
        // Formats updateTime through TimeUtil instead of printing the raw long.
        builder.append(TimeUtil.formatDateTime(updateTime));
        builder.append(">");
        return builder.toString();
    }
}
