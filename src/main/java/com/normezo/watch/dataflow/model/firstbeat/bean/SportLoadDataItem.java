/*
 * Holds one day of load figures, filled by Gson from JSON keys such as dayId and wtlSum and saved
 * by ActiveAndroid into sport_load_data. The date column is the only member of its unique group
 * and uses REPLACE, so writing a row whose date already exists removes the old row and keeps the
 * new one instead of failing. The class extends Model directly rather than DataItem, so it has no
 * synced or summary columns.
 */
package com.normezo.watch.dataflow.model.firstbeat.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

/**
 * 运动负荷数据
 */
@Table(name = "sport_load_data")
public class SportLoadDataItem extends Model {
    /**
     * Only these two column names are public; the remaining column names are visible inside this
     * class alone.
     */
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DAILY_TL = "dailyTL";
    private static final String COLUMN_UPDATE_TIME = "updateTime";

    /**
     * The four weekly values are stored as separate int columns; JSON keys use the wtl prefix
     * while columns use weeklyTL, so renaming a field or constant changes only one side of that
     * mapping.
     */
    private static final String COLUMN_WEEKLY_TL_SUM = "weeklyTLSum";
    private static final String COLUMN_WEEKLY_TL_SUM_OPTIMAL_MAX = "weeklyTLSumOptimalMax";
    private static final String COLUMN_WEEKLY_TL_SUM_OPTIMAL_MIN = "weeklyTLSumOptimalMin";
    private static final String COLUMN_WEEKLY_TL_SUM_OVERREACHING = "weeklyTLSumOverreaching";

    /**
     * 日期标识号
     */
    @SerializedName("dayId")
    @Column(name = COLUMN_DATE, notNull = true,
            uniqueGroups = {"group"}, onUniqueConflicts = {Column.ConflictAction.REPLACE},
            indexGroups = {COLUMN_DATE})
    private String date;

    /**
     * 当天产生的训练负荷
     */
    @SerializedName("currnetDayTrainLoad")
    @Column(name = COLUMN_DAILY_TL)
    private int dailyTL;

    /**
     * 本周产生的的训练负荷
     */
    @SerializedName("wtlSum")
    @Column(name = COLUMN_WEEKLY_TL_SUM)
    private int weeklyTLSum;

    /**
     * 本周测出的最大合理负荷
     */
    @SerializedName("wtlSumOptimalMax")
    @Column(name = COLUMN_WEEKLY_TL_SUM_OPTIMAL_MAX)
    private int weeklyTLSumOptimalMax;

    /**
     * 本周测出的最小合理负荷
     */
    @SerializedName("wtlSumOptimalMin")
    @Column(name = COLUMN_WEEKLY_TL_SUM_OPTIMAL_MIN)
    private int weeklyTLSumOptimalMin;

    /**
     * 可超负荷水平
     */
    @SerializedName("wtlSumOverreaching")
    @Column(name = COLUMN_WEEKLY_TL_SUM_OVERREACHING)
    private int weeklyTLSumOverreaching;

    /**
     * 更新时间
     */
    @SerializedName("updateTime")
    @Column(name = COLUMN_UPDATE_TIME)
    private long updateTime;

    public int getDailyTL() {
        return dailyTL;
    }

    /**
     * Returns the dayId value; it is null until set or loaded, and the NOT NULL column means the
     * database rejects a row with a null date.
     */
    public String getDate() {
        return date;
    }

    /**
     * Stays 0 when the JSON has no updateTime key, since Gson leaves an absent primitive at its
     * default.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public int getWeeklyTLSum() {
        return weeklyTLSum;
    }

    public int getWeeklyTLSumOptimalMax() {
        return weeklyTLSumOptimalMax;
    }

    public int getWeeklyTLSumOptimalMin() {
        return weeklyTLSumOptimalMin;
    }

    public int getWeeklyTLSumOverreaching() {
        return weeklyTLSumOverreaching;
    }

    public void setDailyTL(int dailyTL) {
        this.dailyTL = dailyTL;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setWeeklyTLSum(int weeklyTLSum) {
        this.weeklyTLSum = weeklyTLSum;
    }

    public void setWeeklyTLSumOptimalMax(int weeklyTLSumOptimalMax) {
        this.weeklyTLSumOptimalMax = weeklyTLSumOptimalMax;
    }

    public void setWeeklyTLSumOptimalMin(int weeklyTLSumOptimalMin) {
        this.weeklyTLSumOptimalMin = weeklyTLSumOptimalMin;
    }

    public void setWeeklyTLSumOverreaching(int weeklyTLSumOverreaching) {
        this.weeklyTLSumOverreaching = weeklyTLSumOverreaching;
    }

    @Override
    public String toString() {
        // The leading newline puts each item on its own line when a list of items is printed.
        final StringBuilder builder = new StringBuilder();
        builder.append("\n<Date=");
        builder.append(date);
        builder.append(", DailyTL=");
        builder.append(dailyTL);
        builder.append(", WeeklyTLSum=");
        builder.append(weeklyTLSum);
        builder.append(", WeeklyTLSumOptimalMax=");
        builder.append(weeklyTLSumOptimalMax);
        builder.append(", WeeklyTLSumOptimalMin=");
        builder.append(weeklyTLSumOptimalMin);
        builder.append(", WeeklyTLSumSumOverreaching=");
        builder.append(weeklyTLSumOverreaching);
        builder.append(", UpdateTime=");
        // updateTime is printed as the raw long, unlike VO2maxDataItem, which formats it.
        builder.append(updateTime);
        builder.append(">");
        return builder.toString();
    }
}
