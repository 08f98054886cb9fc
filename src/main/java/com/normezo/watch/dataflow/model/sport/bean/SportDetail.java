/*
 * Maps one row of the sport_detail table through ActiveAndroid: each field marked with @Column is
 * a column named by the matching COLUMN_ constant, and Model supplies saving, loading and the row
 * id. Most measurements are held as strings, one per column, that this class stores and returns
 * unchanged without parsing; only trackid, segment, version and synced are numeric. A row is keyed
 * by the pair of track id and source through a shared unique group. Getters and setters only move
 * values in and out of the fields, so the meaning of each string lies with the code that fills and
 * reads it.
 */
package com.normezo.watch.dataflow.model.sport.bean;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="sport_detail")
public class SportDetail extends Model {
    public static final String COLUMN_WEATHER="weather_info";
    public static final String COLUMN_TRACK_ID = "trackid";
    public static final String COLUMN_SOURCE = "source";
    public static final String COLUMN_ALTITUDE = "altitude";
    public static final String COLUMN_LONGITUDE_LATITUDE ="longitude_latitude";
    public static final String COLUMN_SPEED = "speed";
    public static final String COLUMN_PACE = "pace";
    public static final String COLUMN_MILE_PACE = "mile_pace";
    public static final String COLUMN_KILO_PACE = "kilo_pace";
    public static final String COLUMN_HEART_RATE = "heart_rate";
    public static final String COLUMN_CADENCE = "cadence";
    public static final String COLUMN_STROKE_SPEED = "stroke_speed";
    public static final String COLUMN_DISTANCE = "distance";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_PAUSE = "pause";
    public static final String COLUMN_DELTA_TIME_ALTITUDE = "delta_time_altitude";
    public static final String COLUMN_FLAG = "flag";
    public static final String COLUMN_SYNCED = "synced";
    public static final String COLUMN_VERSION = "version";

    public static final String COLUMN_SEGMENT = "segment";
    public static final String COLUMN_LAP = "lap";

    public static final String COLUMN_PERFORMANCE_STATUS = "performance_status";
    public static final String COLUMN_GAIT = "gait";
    public static final String COLUMN_ACCURACY = "accuracy";
    public static final String COLUMN_AIR_PRESSURE_ALTITUDE = "air_pressure_altitude";


    /**
     * trackid and source share the unique group named group, so the pair must be unique across
     * rows; under ABORT, inserting a second row with the same pair fails that statement instead of
     * replacing the first. trackid is also NOT NULL and indexed. Because SQLite treats NULLs as
     * distinct in unique constraints, two rows with the same trackid and a null source do not
     * conflict.
     */
    @Column(name = COLUMN_TRACK_ID, notNull = true, uniqueGroups = "group", onUniqueConflicts = Column.ConflictAction.ABORT,index = true)
    private long trackid;

    @Column(name = COLUMN_SOURCE, uniqueGroups = "group", onUniqueConflicts = Column.ConflictAction.ABORT)
    private String source;

    /**
     * Each bulk column below holds one whole text value per row; this class neither splits nor
     * checks it, so any format is agreed between the writer and the reader of the row.
     */
    @Column(name = COLUMN_LONGITUDE_LATITUDE)
    private String bulkll;
    @Column(name = COLUMN_GAIT)
    private String bulkgait;
    @Column(name = COLUMN_ALTITUDE)
    private String bulkal;
    @Column(name = COLUMN_ACCURACY)
    private String bulkacc;
    @Column(name = COLUMN_TIME)
    private String bulktime;
    @Column(name = COLUMN_FLAG)
    private String bulkflag;
    @Column(name = COLUMN_PACE)
    private String bulkpace;
    @Column(name = COLUMN_PAUSE)
    private String bulkpause;
    @Column(name = COLUMN_KILO_PACE)
    private String kilomarked;
    @Column(name = COLUMN_DISTANCE)
    private String bulkdistance;
    @Column(name = COLUMN_AIR_PRESSURE_ALTITUDE)
    private String bulkbarometerAltitude;
    @Column(name = COLUMN_HEART_RATE)
    private String bulkhr;
    @Column(name = COLUMN_MILE_PACE)
    private String milemarked;
    @Column(name = COLUMN_DELTA_TIME_ALTITUDE)
    private String deltaTimeAltitude;
    @Column(name = COLUMN_STROKE_SPEED)
    private String strokeSpeed;
    @Column(name = COLUMN_CADENCE)
    private String cadence;
    @Column(name = COLUMN_SPEED)
    private String speed;
    /**
     * segment is a plain int, so a freshly built object holds 0 until it is set.
     */
    @Column(name = COLUMN_SEGMENT)
    private int segment;
    @Column(name = COLUMN_LAP)
    private String lap;
    /**
     * version is reached only through getV and setV.
     */
    @Column(name = COLUMN_VERSION)
    private int version;
    /**
     * synced is a plain int column with no constraint, so any integer, not only 0 or 1, can be
     * stored.
     */
    @Column(name = COLUMN_SYNCED)
    private int synced;
    @Column(name = COLUMN_WEATHER)
    private String weather;
    @Column(name = COLUMN_PERFORMANCE_STATUS)
    private String performanceStatus;



    /**
     * ActiveAndroid builds model objects reflectively when it loads rows, which needs this public
     * no-argument constructor.
     */
    public SportDetail() {
        super();
    }

    public long getTrackid() {
        return trackid;
    }

    public String getSource() {
        return source;
    }



    public String getBulktime() {
        return bulktime;
    }

    public String getBulkflag() {
        return bulkflag;
    }

    public int getV() {
        return version;
    }

    public int getSynced() {
        return synced;
    }

    public String getBulkpause() {
        return bulkpause;
    }

    public String getBulkgait() {
        return bulkgait;
    }

    public String getBulkal() {
        return bulkal;
    }

    public String getBulkacc() {
        return bulkacc;
    }

    public String getBulkpace() {
        return bulkpace;
    }

    public String getKilomarked() {
        return kilomarked;
    }

    public String getBulkll() {
        return bulkll;
    }

    public String getBulkhr() {
        return bulkhr;
    }

    public String getBulkdistance() {
        return bulkdistance;
    }

    public String getBulkbarometerAltitude() {
        return bulkbarometerAltitude;
    }

    public String getMilemarked() {
        return milemarked;
    }

    public void setTrackid(long trackid) {
        this.trackid = trackid;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setBulkll(String bulkll) {
        this.bulkll = bulkll;
    }

    public void setBulkal(String bulkal) {
        this.bulkal = bulkal;
    }

    public void setBulkacc(String bulkacc) {
        this.bulkacc = bulkacc;
    }

    public void setBulkgait(String bulkgait) {
        this.bulkgait = bulkgait;
    }

    public void setBulktime(String bulktime) {
        this.bulktime = bulktime;
    }

    public void setBulkpause(String bulkpause) {
        this.bulkpause = bulkpause;
    }

    public void setBulkflag(String bulkflag) {
        this.bulkflag = bulkflag;
    }

    public void setBulkpace(String bulkpace) {
        this.bulkpace = bulkpace;
    }

    public void setKilomarked(String kilomarked) {
        this.kilomarked = kilomarked;
    }

    public void setBulkdistance(String bulkdistance) {
        this.bulkdistance = bulkdistance;
    }

    public void setBulkbarometerAltitude(String bulkbarometerAltitude) {
        this.bulkbarometerAltitude = bulkbarometerAltitude;
    }

    public void setBulkhr(String bulkhr) {
        this.bulkhr = bulkhr;
    }

    public void setMilemarked(String milemarked) {
        this.milemarked = milemarked;
    }

    /**
     * setV and setSynced take Integer but store into int fields, so passing null throws
     * NullPointerException on unboxing; callers must pass a value.
     */
    public void setV(Integer version) {
        this.version = version;
    }

    public void setSynced(Integer synced) {
        this.synced = synced;
    }
    public String getDeltaTimeAltitude() {
        return deltaTimeAltitude;
    }

    public void setDeltaTimeAltitude(String deltaTimeAltitude) {
        this.deltaTimeAltitude = deltaTimeAltitude;
    }

    public String getStrokeSpeed() {
        return strokeSpeed;
    }

    public void setStrokeSpeed(String strokeSpeed) {
        this.strokeSpeed = strokeSpeed;
    }

    public String getCadence() {
        return cadence;
    }

    public void setCadence(String cadence) {
        this.cadence = cadence;
    }
    public int getSegment() {
        return segment;
    }

    public void setSegment(int segment) {
        this.segment = segment;
    }

    public String getLap() {
        return lap;
    }

    public void setLap(String lap) {
        this.lap = lap;
    }

    public String getPerformanceStatus() {
        return performanceStatus;
    }

    public void setPerformanceStatus(String performanceStatus) {
        this.performanceStatus = performanceStatus;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    /**
     * Lists every mapped column, with null strings written as the text null, under the label
     * RunningDetail; the Model row id is not included, so a saved row and an unsaved copy of it
     * print the same.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RunningDetail{");
        sb.append("trackid=").append(trackid);
        sb.append(", source='").append(source).append('\'');
        sb.append(", segment=").append(segment);
        sb.append(", bulkll='").append(bulkll).append('\'');
        sb.append(", bulkgait='").append(bulkgait).append('\'');
        sb.append(", bulkal='").append(bulkal).append('\'');
        sb.append(", bulkacc='").append(bulkacc).append('\'');
        sb.append(", bulktime='").append(bulktime).append('\'');
        sb.append(", bulkflag='").append(bulkflag).append('\'');
        sb.append(", bulkpace='").append(bulkpace).append('\'');
        sb.append(", bulkpause='").append(bulkpause).append('\'');
        sb.append(", kilomarked='").append(kilomarked).append('\'');
        sb.append(", bulkdistance='").append(bulkdistance).append('\'');
        sb.append(", bulkbarometerAltitude='").append(bulkbarometerAltitude).append('\'');
        sb.append(", bulkhr='").append(bulkhr).append('\'');
        sb.append(", milemarked='").append(milemarked).append('\'');
        // From here on the fields use the name : value style instead of name=value, so a log
        // parser cannot assume one format across the whole string.
        sb.append(", DeltaTimeAltitude : ").append(deltaTimeAltitude)
                .append(", StrokeSpeed : ").append(strokeSpeed)
                .append(", Cadence : ").append(cadence)
                .append(", Performance : ").append(performanceStatus)
                .append(", lap : ").append(lap)
                .append(", speed : ").append(speed)
                .append(", v=").append(version)
                .append(", synced=").append(synced)
                .append(", weather=").append(weather)
                .append('}');
        return sb.toString();
    }

    /**
     * True when lap is null or empty, as TextUtils.isEmpty decides; segment is not consulted, so a
     * row with segment 3 and no lap still counts as empty.
     */
    public boolean segmentInfoIsEmpty(){
        return TextUtils.isEmpty(lap);
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }
}
