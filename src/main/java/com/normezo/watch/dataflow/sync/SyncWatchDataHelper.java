/*
 * Sends per-type sync requests to the watch on the dataflow channel and stores the answers. init
 * must run first, because it sets the context and transporter that requestSyncDataStart and sync
 * use. store is static, so SyncSportHealthHelper uses it as well; it parses each keyed JSON array
 * with Gson, stamps health and heart-rate rows with the current device's id, and saves every
 * model.
 */
package com.normezo.watch.dataflow.sync;

import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.google.gson.Gson;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.dataflow.model.firstbeat.bean.SportLoadDataItem;
import com.normezo.watch.dataflow.model.firstbeat.bean.VO2maxDataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthHRDataItem;
import com.normezo.watch.dataflow.model.sport.bean.SportDetail;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;
import com.normezo.watch.dataflow.sync.bean.DataType;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

/**
 * Syncs sport and health data through the watch's new channel: one request per data type, whose
 * answer carries the rows as JSON arrays of the models, which are then stored.
 */
public class SyncWatchDataHelper {
    private static final String TAG = "SyncWatchData";
    public static final String CHANNEL = "com.normezo.watch.dataflow";

    private static SyncWatchDataHelper instance;

    private Context context;
    private Transporter transporter;

    public static synchronized SyncWatchDataHelper getHelper() {
        if (instance == null) {
            instance = new SyncWatchDataHelper();
        }
        return instance;
    }

    /**
     * Connecting here starts the bind early; SyncUtil.send connects again and waits up to three
     * seconds for it.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.transporter = Transporter.get(this.context, CHANNEL);
        this.transporter.connectTransportService();
    }

    /**
     * Tells the watch that a sync run begins.
     */
    public void requestSyncDataStart() {
        SyncUtil.send(transporter, CHANNEL + ".SyncDataStart", new DataBundle());
    }

    public boolean sync(DataType type) {
        // For a constant named FOO, the request goes on com.normezo.watch.dataflow.SyncData.FOO
        // and the answer is awaited on that action plus ".Result".
        DataBundle answer = SyncUtil.ask(transporter, CHANNEL + ".SyncData." + type.name(), new DataBundle());
        Log.d(TAG, "Sync " + type + " : " + (answer != null));
        if (answer == null) {
            return false;
        }
        store(context, answer);
        return true;
    }

    /**
     * Stores every kind of row the watch's answer carries. Health rows replace the stored day of
     * the same device; the other rows follow their tables' unique rules.
     */
    public static void store(Context context, DataBundle answer) {
        // The current device's CPU id is used as the rows' device id.
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        String did = device != null ? device.getCpuId() : null;
        for (HealthDataItem item : rows(answer, "health", HealthDataItem[].class)) {
            item.setDId(did);
            // Deleting the stored row for this date and device before saving keeps a single health
            // row per day and device, with the newer one replacing the older.
            new Delete().from(HealthDataItem.class).where("date = ?", item.getDate()).where("did = ?", did).execute();
            item.save();
        }
        // Heart-rate samples are only added; no earlier row is removed here.
        for (HealthHRDataItem item : rows(answer, "heart_rate", HealthHRDataItem[].class)) {
            item.setDId(did);
            item.save();
        }
        SportSummary[] summaries = rows(answer, "sport_summary", SportSummary[].class);
        for (SportSummary summary : summaries) {
            // The watch's values land in the source fields; the stored columns take them.
            summary.setDis((int) summary.getSourceDistance());
            summary.setCal((int) summary.getSourceCalorie());
            summary.setAvgHr((int) summary.getSourceAvgHR());
            summary.setAvgFrequency((int) summary.getSourceAvgFrequency());
        }
        saveAll(summaries);
        saveAll(rows(answer, "sport_detail", SportDetail[].class));
        saveAll(rows(answer, "sport_load", SportLoadDataItem[].class));
        saveAll(rows(answer, "vo2max", VO2maxDataItem[].class));
    }

    private static <T> T[] rows(DataBundle answer, String key, Class<T[]> clz) {
        String json = answer.getString(key);
        // A missing or empty key parses as "[]", so each kind is optional and gives a zero-length
        // array, never null; malformed JSON throws from Gson and stops store part way, leaving the
        // rows already saved.
        T[] rows = new Gson().fromJson(TextUtils.isEmpty(json) ? "[]" : json, clz);
        Log.d(TAG, "Rows " + key + " : " + rows.length);
        return rows;
    }

    private static void saveAll(Model[] rows) {
        for (Model row : rows) {
            row.save();
        }
    }
}
