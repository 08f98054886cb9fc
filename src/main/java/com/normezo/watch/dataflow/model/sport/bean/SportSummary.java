/*
 * Holds one workout summary record that is both a row of the ActiveAndroid table sport_summary and
 * a Gson mapping target. Fields with @Column are persisted, fields with @SerializedName are read
 * from or written to JSON, and many carry only one of the two. Several JSON keys feed float fields
 * (sourceDistance, sourceCalorie, sourceAvgHR, sourceAvgFrequency), while the same-named table
 * columns belong to separate int fields, so those ints stay at zero until a setter fills them.
 * Apart from the version-dependent pace getters, accessors read and write fields directly, and two
 * formatters render a short or a long one-line description.
 */
package com.normezo.watch.dataflow.model.sport.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Column.ConflictAction;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.normezo.watch.companion.util.NumberFormatter;
import com.normezo.watch.util.TimeUtil;

import java.util.List;

/**
 * The three columns in uniqueGroups "group" (trackid, source and type) form one unique key with
 * REPLACE on conflict. Saving a second row with the same trio therefore has SQLite delete the old
 * row and insert the new one instead of failing. For example, saving trackid 1000, source "a",
 * type 1 twice leaves one row, but changing only type to 2 adds a second row.
 */
@Table(name = "sport_summary")
public class SportSummary extends Model {

    public static final String COLUMN_TRACK_ID = "trackid";

    public static final String COLUMN_VERSION = "version";

    public static final String COLUMN_PARENT_TRACK_ID = "parent_trackid";

    public static final String COLUMN_END_TIME = "end_time";

    public static final String COLUMN_RUN_TIME = "run_time";

    /**
     * "dis" is also the JSON key on sourceDistance, yet this constant names the column of the int
     * field distance. This class never copies one value into the other.
     */
    public static final String COLUMN_DIS = "dis";

    public static final String COLUMN_SPORT_MODE = "sport_mode";

    public static final String COLUMN_CAL = "cal";

    public static final String COLUMN_CLIMB_DIS_DESCEND = "climb_dis_descend";

    public static final String COLUMN_DATE = "date";

    public static final String COLUMN_SYNCED = "synced";

    public static final String COLUMN_STROKES = "strokes";

    public static final String COLUMN_TYPE = "type";

    private static final String COLUMN_MAX_PACE = "max_pace";

    public static final String COLUMN_AVG_HEART_RATE = "avg_heart_rate";

    private static final String COLUMN_MIN_PACE = "min_pace";

    private static final String COLUMN_BIND_DEVICE = "bind_device";

    private static final String COLUMN_AVG_PACE = "avg_pace";

    private static final String COLUMN_CITY = "city";

    private static final String COLUMN_AVG_FREQUENCY = "avg_frequency";

    private static final String COLUMN_LOCATION = "location";

    private static final String COLUMN_FOREFOOT_RATIO = "forefoot_ratio";

    public static final String COLUMN_SOURCE = "source";

    public static final String COLUMN_SOURCE_DATA = "source_data";

    private static final String COLUMN_ALTITUDE_ASCEND = "altitude_ascend";

    private static final String COLUMN_ALTITUDE_DESCEND = "altitude_descend";

    private static final String COLUMN_TOTAL_STEP = "total_step";

    private static final String COLUMN_AVG_STRIDE_LENGTH = "avg_stride_length";

    private static final String COLUMN_MAX_FREQUENCY = "max_frequency";

    private static final String COLUMN_MAX_ALTITUDE = "max_altitude";

    private static final String COLUMN_MIN_ALTITUDE = "min_altitude";

    private static final String COLUMN_LAP_DISTANCE = "lap_distance";

    private static final String COLUMN_CLIMB_DIS_DESCEND_TIME = "climb_dis_descend_time";

    private static final String COLUMN_CLIMB_DIS_ASCEND_TIME = "climb_dis_ascend_time";

    /**
     * The column distance_ascend is stored in the field climbDisAscend, so a search for a field
     * named after the column will not find it.
     */
    private static final String COLUMN_DISTANCE_ASCEND = "distance_ascend";

    private static final String COLUMN_MAX_CADENCE = "max_cadence";

    private static final String COLUMN_AVG_CADENCE = "avg_cadence";

    private static final String COLUMN_LANDING_TIME = "landing_time";

    private static final String COLUMN_FLIGHT_RATIO = "flight_ratio";

    /**
     * index=true backs lookups by track id, and the column is part of the unique key described on
     * the class. As a primitive long it is zero, not null, when never set. toString treats it as
     * seconds by multiplying it by 1000 before formatting.
     */
    @SerializedName("trackid")
    @Column(index = true, name = COLUMN_TRACK_ID, notNull = true, uniqueGroups = "group", onUniqueConflicts = ConflictAction.REPLACE)
    private long trackid;

    /**
     * SQLite counts NULLs as distinct in a unique constraint. Rows whose source is null therefore
     * do not replace each other, even with equal trackid and type.
     */
    @SerializedName("source")
    @Column(name = COLUMN_SOURCE, uniqueGroups = "group", onUniqueConflicts = ConflictAction.REPLACE)
    private String source;

    @SerializedName("type")
    @Column(name = COLUMN_TYPE, uniqueGroups = "group", onUniqueConflicts = ConflictAction.REPLACE)
    private int type;

    /**
     * Persisted distance with no JSON name here. The JSON key "dis" lands in sourceDistance
     * instead. getDis returns this field, and toString shows it both raw and divided by 1000.0.
     */
    @Column(name = COLUMN_DIS)
    private int distance;

    @SerializedName("calorie")
    private float sourceCalorie;

    @SerializedName("dis")
    private float sourceDistance;

    @SerializedName("avg_heart_rate")
    private float sourceAvgHR;

    @SerializedName("avg_frequency")
    private float sourceAvgFrequency;

    /**
     * JSON "calorie" fills sourceCalorie, not this column. For example, calorie 123.7 in JSON sets
     * sourceCalorie to 123.7 and leaves cal at 0 until setCal is called.
     */
    @Column(name = COLUMN_CAL)
    private int cal;

    /**
     * Persisted int average heart rate. JSON avg_heart_rate goes to the float sourceAvgHR, so this
     * stays 0 after parsing unless set.
     */
    @Column(name = COLUMN_AVG_HEART_RATE)
    private int avgHr;

    @SerializedName("total_step")
    @Column(name = COLUMN_TOTAL_STEP)
    private int totalStep;

    @SerializedName("avg_stride_length")
    @Column(name = COLUMN_AVG_STRIDE_LENGTH)
    private int avgStrideLength;

    @SerializedName("max_frequency")
    @Column(name = COLUMN_MAX_FREQUENCY)
    private int maxFrequency;

    @SerializedName("max_altitude")
    @Column(name = COLUMN_MAX_ALTITUDE)
    private int maxAltitude;

    @SerializedName("min_altitude")
    @Column(name = COLUMN_MIN_ALTITUDE)
    private int minAltitude;

    @SerializedName("lap_distance")
    @Column(name = COLUMN_LAP_DISTANCE)
    private int lapDistance;

    @SerializedName("climb_dis_descend")
    @Column(name = COLUMN_CLIMB_DIS_DESCEND)
    private int climbDisDescend;

    @SerializedName("climb_dis_descend_time")
    @Column(name = COLUMN_CLIMB_DIS_DESCEND_TIME)
    private int climbDisDescendTime;

    /**
     * The raw stored value. Callers get the logical maximum through getMaxPace, which reads
     * minPace instead when version is 14 or lower.
     */
    @SerializedName("max_pace")
    @Column(name = COLUMN_MAX_PACE)
    private float maxPace;

    @SerializedName("min_pace")
    @Column(name = COLUMN_MIN_PACE)
    private float minPace;

    @SerializedName("avg_pace")
    @Column(name = COLUMN_AVG_PACE)
    private float avgPace;

    /**
     * Same split as avgHr: the column is int here, while JSON avg_frequency fills the float
     * sourceAvgFrequency.
     */
    @Column(name = COLUMN_AVG_FREQUENCY)
    private int avgFrequency;

    @SerializedName("forefoot_ratio")
    @Column(name = COLUMN_FOREFOOT_RATIO)
    private int forefootRatio;

    /**
     * Decides which of maxPace and minPace each pace getter returns. The threshold is 14,
     * inclusive.
     */
    @SerializedName("version")
    @Column(name = COLUMN_VERSION)
    private int version;

    @SerializedName(value = "location")
    @Column(name = COLUMN_LOCATION)
    private String location;

    @SerializedName("city")
    @Column(name = COLUMN_CITY)
    private String city;

    @SerializedName("bind_device")
    @Column(name = COLUMN_BIND_DEVICE)
    private String bindDevice;

    /**
     * Unlike trackid, toString prints this value raw without formatting it as a date.
     */
    @SerializedName("end_time")
    @Column(name = COLUMN_END_TIME)
    private long endtime;

    @SerializedName("run_time")
    @Column(name = COLUMN_RUN_TIME)
    private int runtime;

    @SerializedName("altitude_ascend")
    @Column(name = COLUMN_ALTITUDE_ASCEND)
    private int altitudeAscend;

    @SerializedName("climb_dis_ascend_time")
    @Column(name = COLUMN_CLIMB_DIS_ASCEND_TIME)
    private int climbDisAscendTime;

    @SerializedName("distance_ascend")
    @Column(name = COLUMN_DISTANCE_ASCEND)
    private int climbDisAscend;

    @SerializedName("max_cadence")
    @Column(name = COLUMN_MAX_CADENCE)
    private int maxCadence;

    @SerializedName("avg_cadence")
    @Column(name = COLUMN_AVG_CADENCE)
    private int avgCadence;

    @SerializedName("landing_time")
    @Column(name = COLUMN_LANDING_TIME)
    private int landingTime;

    @SerializedName("flight_ratio")
    @Column(name = COLUMN_FLIGHT_RATIO)
    private int flightRatio;

    @SerializedName("altitude_descend")
    @Column(name = COLUMN_ALTITUDE_DESCEND)
    private int altitudeDescend;

    @SerializedName("parent_trackid")
    @Column(name = COLUMN_PARENT_TRACK_ID)
    private long parentTrackId;

    /**
     * The explicit 0 matches the Java default. It is kept also when JSON lacks sport_mode, because
     * instances are built through the no-argument constructor.
     */
    @SerializedName("sport_mode")
    @Column(name = COLUMN_SPORT_MODE)
    private int sportMode = 0;

    /**
     * JSON-only text of the child list. Nothing in this class parses it into childList or builds
     * it from childList.
     */
    @SerializedName("child_list")
    private String childListData;

    /**
     * Column-only: no JSON key maps here, so it is filled only through setSourceData or by loading
     * a saved row.
     */
    @Column(name = COLUMN_SOURCE_DATA)
    private String sourceData;

    @SerializedName("max_heart_rate")
    private int maxHR;

    @SerializedName("min_heart_rate")
    private int minHR;

    /**
     * Starts at -1 rather than 0. Gson builds objects with the public no-argument constructor when
     * one exists, so this initializer stays in place when the "te" key is absent.
     */
    @SerializedName("te")
    private int teValue = -1;

    @SerializedName("unit")
    private int unit = 0;

    @SerializedName("marathon")
    private String marathon;

    /**
     * Column-only int with no JSON key, so parsed summaries start at 0 until setSynced is called.
     */
    @Column(name = COLUMN_SYNCED)
    private int synced;

    /**
     * One of the few fields tied to both a column and a JSON key with the same name.
     */
    @Column(name = COLUMN_DATE)
    @SerializedName("date")
    private String date;

    @SerializedName("downhill_num")
    private int downhillNumber;

    @SerializedName("downhill_max_altitude_desend")
    private int maxDownhillFallMileage;

    /**
     * Stored under the column "strokes" and also read from the JSON key "strokes". The other three
     * tennis counts are JSON-only and are lost on save.
     */
    @Column(name = COLUMN_STROKES)
    @SerializedName("strokes")
    private int tennisStrokes;

    @SerializedName("fore_hand")
    private int tennisForeHand;

    @SerializedName("back_hand")
    private int tennisBackHand;

    @SerializedName("serve")
    private int tennisServe;

    @SerializedName("second_half_start_time")
    private int halfStartTime;

    @SerializedName("extra")
    private String extra;

    /**
     * The swim fields below all start at -1 for the same reason as teValue, so a missing key
     * leaves -1 rather than 0. None of them is a column.
     */
    @SerializedName("swolf")
    private int swimSWOLF = -1;

    @SerializedName("swim_style")
    private int swimStyle = -1;

    @SerializedName("total_strokes")
    private int swimStrokes = -1;

    @SerializedName("total_trips")
    private int swimTurns = -1;

    @SerializedName("avg_stroke_speed")
    private float swimAvgStrokeSpeed = -1;

    @SerializedName("max_stroke_speed")
    private float swimMaxStrokeSpeed = -1;

    @SerializedName("avg_distance_per_stroke")
    private float swimDistancePerStroke = -1;

    @SerializedName("swim_pool_length")
    private int swimPoolLength = -1;

    /**
     * The rope skipping values are JSON-only. The rest time is a long while the counts are ints.
     */
    @SerializedName("rope_skipping_rest_time")
    private long ropeSkippingRestTime;

    @SerializedName("rope_skipping_count")
    private int ropeSkippingCount;

    @SerializedName("rope_skipping_avg_frequency")
    private int ropeSkippingAvgFrequency;

    @SerializedName("rope_skipping_max_frequency")
    private int ropeSkippingMaxFrequency;


    private List<ChildItem> childList;

    /**
     * ActiveAndroid needs a public no-argument constructor to create instances when loading rows,
     * and Gson uses it so that the field initializers above run.
     */
    public SportSummary() {
    }

    public int getAltitudeAscend() {
        return altitudeAscend;
    }

    public int getAltitudeDescend() {
        return altitudeDescend;
    }

    public int getAvgCadence() {
        return avgCadence;
    }

    public int getAvgFrequency() {
        return avgFrequency;
    }

    public int getAvgHr() {
        return avgHr;
    }

    public float getAvgPace() {
        return avgPace;
    }

    public int getAvgStrideLength() {
        return avgStrideLength;
    }

    public String getBindDevice() {
        return bindDevice;
    }

    public int getCal() {
        return cal;
    }

    /**
     * Returns the stored list itself, which is null unless setChildList was called. Changes made
     * through it alter this object.
     */
    public List<ChildItem> getChildList() {
        return childList;
    }

    public String getChildListData() {
        return childListData;
    }

    public String getCity() {
        return city;
    }

    public int getClimbDisAscend() {
        return climbDisAscend;
    }

    public int getClimbDisAscendTime() {
        return climbDisAscendTime;
    }

    public int getClimbDisDescend() {
        return climbDisDescend;
    }

    public int getClimbDisDescendTime() {
        return climbDisDescendTime;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the persisted int distance, not the float sourceDistance parsed from JSON.
     */
    public int getDis() {
        return distance;
    }

    public int getDownhillNumber() {
        return downhillNumber;
    }

    public long getEndtime() {
        return endtime;
    }

    public String getExtra() {
        return extra;
    }

    public int getFlightRatio() {
        return flightRatio;
    }

    public int getForefootRatio() {
        return forefootRatio;
    }

    public int getHalfStartTime() {
        return halfStartTime;
    }

    public int getLandingTime() {
        return landingTime;
    }

    public int getLapDistance() {
        return lapDistance;
    }

    public String getLocation() {
        return location;
    }

    public String getMarathon() {
        return marathon;
    }

    public int getMaxAltitude() {
        return maxAltitude;
    }

    public int getMaxCadence() {
        return maxCadence;
    }

    public int getMaxDownhillFallMileage() {
        return maxDownhillFallMileage;
    }

    public int getMaxFrequency() {
        return maxFrequency;
    }

    public int getMaxHR() {
        return maxHR;
    }

    /**
     * For version 14 or lower this returns the minPace field. For example, version 14 with maxPace
     * 300 and minPace 500 returns 500, while version 15 returns 300.
     */
    public float getMaxPace() {
        if (version <= 14) return minPace;
        return maxPace;
    }

    public int getMinAltitude() {
        return minAltitude;
    }

    public int getMinHR() {
        return minHR;
    }

    /**
     * For the same record at version 14 this returns 300 (the maxPace field), and at version 15 it
     * returns 500. The setters never swap, so the two getters together undo the old layout.
     */
    public float getMinPace() {
        /*低版本时maxPace中保存的是minPace*/
        if (version <= 14) return maxPace;
        return minPace;
    }

    public long getParentTrackId() {
        return parentTrackId;
    }

    public int getRopeSkippingAvgFrequency() {
        return ropeSkippingAvgFrequency;
    }

    public int getRopeSkippingCount() {
        return ropeSkippingCount;
    }

    public int getRopeSkippingMaxFrequency() {
        return ropeSkippingMaxFrequency;
    }

    public long getRopeSkippingRestTime() {
        return ropeSkippingRestTime;
    }

    public int getRuntime() {
        return runtime;
    }

    public String getSource() {
        return source;
    }

    public float getSourceAvgFrequency() {
        return sourceAvgFrequency;
    }

    public float getSourceAvgHR() {
        return sourceAvgHR;
    }

    public float getSourceCalorie() {
        return sourceCalorie;
    }

    public String getSourceData() {
        return sourceData;
    }

    public float getSourceDistance() {
        return sourceDistance;
    }

    public int getSportMode() {
        return sportMode;
    }

    public float getSwimAvgStrokeSpeed() {
        return swimAvgStrokeSpeed;
    }

    public float getSwimDistancePerStroke() {
        return swimDistancePerStroke;
    }

    public float getSwimMaxStrokeSpeed() {
        return swimMaxStrokeSpeed;
    }

    public int getSwimPoolLength() {
        return swimPoolLength;
    }

    public int getSwimSWOLF() {
        return swimSWOLF;
    }

    public int getSwimStrokes() {
        return swimStrokes;
    }

    public int getSwimStyle() {
        return swimStyle;
    }

    public int getSwimTurns() {
        return swimTurns;
    }

    public int getSynced() {
        return synced;
    }

    public int getTeValue() {
        return teValue;
    }

    public int getTennisBackHand() {
        return tennisBackHand;
    }

    public int getTennisForeHand() {
        return tennisForeHand;
    }

    public int getTennisServe() {
        return tennisServe;
    }

    public int getTennisStrokes() {
        return tennisStrokes;
    }

    public int getTotalStep() {
        return totalStep;
    }

    public long getTrackid() {
        return trackid;
    }

    public int getType() {
        return type;
    }

    public int getUnit() {
        return unit;
    }

    public int getVersion() {
        return version;
    }

    public void setAltitudeAscend(int altitudeAscend) {
        this.altitudeAscend = altitudeAscend;
    }

    public void setAltitudeDescend(int altitudeDescend) {
        this.altitudeDescend = altitudeDescend;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    public void setAvgFrequency(int avgFrequency) {
        this.avgFrequency = avgFrequency;
    }

    public void setAvgHr(int avgHr) {
        this.avgHr = avgHr;
    }

    public void setAvgPace(float avgPace) {
        this.avgPace = avgPace;
    }

    public void setAvgStrideLength(int avgStrideLength) {
        this.avgStrideLength = avgStrideLength;
    }

    public void setBindDevice(String bindDevice) {
        this.bindDevice = bindDevice;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public void setChildList(List<ChildItem> childList) {
        this.childList = childList;
    }

    public void setChildListData(String childListData) {
        this.childListData = childListData;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setClimbDisAscend(int climbDisAscend) {
        this.climbDisAscend = climbDisAscend;
    }

    public void setClimbDisAscendTime(int climbDisAscendTime) {
        this.climbDisAscendTime = climbDisAscendTime;
    }

    public void setClimbDisDescend(int climbDisDescend) {
        this.climbDisDescend = climbDisDescend;
    }

    public void setClimbDisDescendTime(int climbDisDescendTime) {
        this.climbDisDescendTime = climbDisDescendTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Sets only the persisted int. sourceDistance is unchanged, and the two can disagree.
     */
    public void setDis(int distance) {
        this.distance = distance;
    }

    public void setDownhillNumber(int downhillNumber) {
        this.downhillNumber = downhillNumber;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFlightRatio(int flightRatio) {
        this.flightRatio = flightRatio;
    }

    public void setForefootRatio(int forefootRatio) {
        this.forefootRatio = forefootRatio;
    }

    public void setHalfStartTime(int halfStartTime) {
        this.halfStartTime = halfStartTime;
    }

    public void setLandingTime(int landingTime) {
        this.landingTime = landingTime;
    }

    public void setLapDistance(int lapDistance) {
        this.lapDistance = lapDistance;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMarathon(String marathon) {
        this.marathon = marathon;
    }

    public void setMaxAltitude(int maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public void setMaxCadence(int maxCadence) {
        this.maxCadence = maxCadence;
    }

    public void setMaxDownhillFallMileage(int maxDownhillFallMileage) {
        this.maxDownhillFallMileage = maxDownhillFallMileage;
    }

    public void setMaxFrequency(int maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    public void setMaxHR(int maxHR) {
        this.maxHR = maxHR;
    }

    /**
     * Writes the raw field with no version check. For version 14 or lower, the value set here is
     * what getMinPace returns.
     */
    public void setMaxPace(float maxPace) {
        this.maxPace = maxPace;
    }

    public void setMinAltitude(int minAltitude) {
        this.minAltitude = minAltitude;
    }

    public void setMinHR(int minHR) {
        this.minHR = minHR;
    }

    /**
     * Raw write as well. For version 14 or lower, getMaxPace is the getter that returns this
     * value.
     */
    public void setMinPace(float minPace) {
        this.minPace = minPace;
    }

    public void setParentTrackId(long parentTrackId) {
        this.parentTrackId = parentTrackId;
    }

    public void setRopeSkippingAvgFrequency(int ropeSkippingAvgFrequency) {
        this.ropeSkippingAvgFrequency = ropeSkippingAvgFrequency;
    }

    public void setRopeSkippingCount(int ropeSkippingCount) {
        this.ropeSkippingCount = ropeSkippingCount;
    }

    public void setRopeSkippingMaxFrequency(int ropeSkippingMaxFrequency) {
        this.ropeSkippingMaxFrequency = ropeSkippingMaxFrequency;
    }

    public void setRopeSkippingRestTime(long ropeSkippingRestTime) {
        this.ropeSkippingRestTime = ropeSkippingRestTime;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceAvgFrequency(float sourceAvgFrequency) {
        this.sourceAvgFrequency = sourceAvgFrequency;
    }

    public void setSourceAvgHR(float sourceAvgHR) {
        this.sourceAvgHR = sourceAvgHR;
    }

    public void setSourceCalorie(float sourceCalorie) {
        this.sourceCalorie = sourceCalorie;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public void setSourceDistance(float sourceDistance) {
        this.sourceDistance = sourceDistance;
    }

    public void setSportMode(int sportMode) {
        this.sportMode = sportMode;
    }

    public void setSwimAvgStrokeSpeed(float swimAvgStrokeSpeed) {
        this.swimAvgStrokeSpeed = swimAvgStrokeSpeed;
    }

    public void setSwimDistancePerStroke(float swimDistancePerStroke) {
        this.swimDistancePerStroke = swimDistancePerStroke;
    }

    public void setSwimMaxStrokeSpeed(float swimMaxStrokeSpeed) {
        this.swimMaxStrokeSpeed = swimMaxStrokeSpeed;
    }

    public void setSwimPoolLength(int swimPoolLength) {
        this.swimPoolLength = swimPoolLength;
    }

    public void setSwimSWOLF(int swimSWOLF) {
        this.swimSWOLF = swimSWOLF;
    }

    public void setSwimStrokes(int swimStrokes) {
        this.swimStrokes = swimStrokes;
    }

    public void setSwimStyle(int swimStyle) {
        this.swimStyle = swimStyle;
    }

    public void setSwimTurns(int swimTurns) {
        this.swimTurns = swimTurns;
    }

    public void setSynced(int synced) {
        this.synced = synced;
    }

    public void setTeValue(int teValue) {
        this.teValue = teValue;
    }

    public void setTennisBackHand(int tennisBackHand) {
        this.tennisBackHand = tennisBackHand;
    }

    public void setTennisForeHand(int tennisForeHand) {
        this.tennisForeHand = tennisForeHand;
    }

    public void setTennisServe(int tennisServe) {
        this.tennisServe = tennisServe;
    }

    public void setTennisStrokes(int tennisStrokes) {
        this.tennisStrokes = tennisStrokes;
    }

    public void setTotalStep(int totalStep) {
        this.totalStep = totalStep;
    }

    public void setTrackid(long trackid) {
        this.trackid = trackid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    /**
     * Changing the version moves no data but changes what the pace getters return. Going from 14
     * to 15 swaps the results of getMaxPace and getMinPace.
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Short form for logs: the unique-key parts and the main totals, with human-readable copies of
     * the start time, run time and distance.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n<");
        // trackid is a long, so trackid * 1000 is computed in long and cannot overflow int. For
        // distance 5234, dividing by 1000.0 gives 5.234, which goes to the formatter with 2
        // decimals, while integer division would have truncated it to 5.
        sb.append("TrackID : ").append(trackid).append("|")
                .append(TimeUtil.formatDateTime(trackid * 1000, "yyyy-MM-dd HH:mm:ss"))
                .append(", End : ").append(endtime).append(", Type : ").append(type)
                .append(", Runtime : ").append(runtime).append("|").append(TimeUtil.formatDuration(runtime))
                .append(", Dis : ").append(distance).append("|").append(NumberFormatter.formatDouble2String(distance / 1000.0, 2))
                .append(", Cal : ").append(cal)
                .append(", AvgHR : ").append(avgHr).append(", V : ").append(version)
                .append(", Parent : ").append(parentTrackId).append(">");
        return sb.toString();
    }

    /**
     * Long form for debugging. It prints maxPace and minPace as stored, without the version swap,
     * and leaves out the source floats, swim, rope skipping, parentTrackId, childListData and
     * sourceData.
     */
    public String toStringAll() {
        final StringBuilder sb = new StringBuilder("");
        sb.append("\n<");
        sb.append("trackid=").append(trackid);
        // A null source prints as 'null' inside the quotes, because StringBuilder.append turns a
        // null String into the text "null". The same holds for location, city, bindDevice and
        // date.
        sb.append(", source='").append(source).append('\'');
        sb.append(", dis=").append(distance);
        sb.append(", cal=").append(cal);
        sb.append(", endtime=").append(endtime);
        sb.append(", runtime=").append(runtime);
        sb.append(", avgPace=").append(avgPace);
        sb.append(", avgFrequency=").append(avgFrequency);
        sb.append(", type=").append(type);
        sb.append(", location='").append(location).append('\'');
        sb.append(", city='").append(city).append('\'');
        sb.append(", forefootRatio=").append(forefootRatio);
        sb.append(", bindDevice='").append(bindDevice).append('\'');
        // The raw fields, so for version 14 or lower these two values appear reversed compared
        // with getMaxPace and getMinPace.
        sb.append(", maxPace=").append(maxPace);
        sb.append(", minPace=").append(minPace);
        sb.append(", version=").append(version);
        sb.append(", altitudeAscend=").append(altitudeAscend);
        sb.append(", altitudeDescend=").append(altitudeDescend);
        sb.append(", totalStep=").append(totalStep);
        sb.append(", avgStrideLength=").append(avgStrideLength);
        sb.append(", maxFrequency=").append(maxFrequency);
        sb.append(", maxAltitude=").append(maxAltitude);
        sb.append(", minAltitude=").append(minAltitude);
        sb.append(", lapDistance=").append(lapDistance);
        sb.append(", climbDisDescend=").append(climbDisDescend);
        sb.append(", climbDisAscendTime=").append(climbDisAscendTime);
        sb.append(", climbDisDescendTime=").append(climbDisDescendTime);
        sb.append(", climbDisAscend=").append(climbDisAscend);
        sb.append(", maxCadence=").append(maxCadence);
        sb.append(", avgCadence=").append(avgCadence);
        sb.append(", landingTime=").append(landingTime);
        sb.append(", flightRatio=").append(flightRatio);
        sb.append(", avgHr=").append(avgHr);
        sb.append(", date='").append(date).append('\'');
        sb.append(", synced=").append(synced);
        // Uses the list's own toString, so each ChildItem prints through its toString, and a null
        // list prints "null".
        sb.append(", ChildList : ").append(childList);
        sb.append(", MaxHR : ").append(maxHR);
        sb.append(", MinHR : ").append(minHR);
        sb.append(", TE : ").append(teValue);
        sb.append(", unit : ").append(unit);
        sb.append(", extra : ").append(extra);
        sb.append(", sportMode :").append(sportMode);
        sb.append(", downhillNumber :").append(downhillNumber);
        sb.append(", maxDownhillFallMileage :").append(maxDownhillFallMileage);
        sb.append(", tennisStrokes :").append(tennisStrokes);
        sb.append(", tennisForeHand :").append(tennisForeHand);
        sb.append(", tennisBackHand :").append(tennisBackHand);
        sb.append(", tennisServe :").append(tennisServe);
        sb.append(", halfStartTime :").append(halfStartTime);
        sb.append(", marathon=").append(marathon);
        sb.append('>');
        return sb.toString();
    }
}
