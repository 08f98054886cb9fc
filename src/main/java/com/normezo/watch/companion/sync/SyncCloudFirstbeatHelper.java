/*
 * Sends two tables in turn by the same steps: select the rows newer than the stored mark in
 * ascending update order, post them, and on success move the mark to the last row's time. The
 * tables are handled separately, so a failure in one does not stop the other.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.activeandroid.query.Select;
import com.normezo.watch.dataflow.model.firstbeat.bean.SportLoadDataItem;
import com.normezo.watch.dataflow.model.firstbeat.bean.VO2maxDataItem;

import java.util.List;

/**
 * Sends the sport load and VO2max days updated since the last sent; neither table has a synced
 * column, so the newest update time sent is kept per table.
 */
public class SyncCloudFirstbeatHelper extends BaseSyncHelper {
    private static final String KEY_LOAD = "CloudSportLoadTime";
    private static final String KEY_VO2MAX = "CloudVO2maxTime";

    public static SyncCloudFirstbeatHelper getHelper(Context context) {
        return (SyncCloudFirstbeatHelper) getOrCreateHelper(context, null, SyncCloudFirstbeatHelper.class);
    }

    @Override
    protected boolean onStart() {
        boolean success = true;
        List<SportLoadDataItem> loads = new Select().from(SportLoadDataItem.class)
                .where("updateTime > ?", CloudRows.sentUntil(KEY_LOAD)).orderBy("updateTime ASC").execute();
        if (CloudRows.post("/v1/data/firstbeat/sport_load", loads)) {
            if (!loads.isEmpty()) {
                CloudRows.putSentUntil(KEY_LOAD, loads.get(loads.size() - 1).getUpdateTime());
            }
        } else {
            // The mark stays unchanged, so the same rows are selected again on the next run.
            success = false;
        }
        List<VO2maxDataItem> vo2maxes = new Select().from(VO2maxDataItem.class)
                .where("update_time > ?", CloudRows.sentUntil(KEY_VO2MAX)).orderBy("update_time ASC").execute();
        if (CloudRows.post("/v1/data/firstbeat/vo2max", vo2maxes)) {
            if (!vo2maxes.isEmpty()) {
                CloudRows.putSentUntil(KEY_VO2MAX, vo2maxes.get(vo2maxes.size() - 1).getUpdateTime());
            }
        } else {
            success = false;
        }
        return success;
    }
}
