package com.normezo.watch.companion.sync;

import android.content.Context;

import com.activeandroid.query.Select;
import com.normezo.watch.dataflow.model.health.bean.HealthHRDataItem;

import java.util.List;

/**
 * Sends the heart-rate samples newer than the last one sent; the table has no synced column, so
 * the newest timestamp sent is kept instead.
 */
public class SyncCloudHealthHRHelper extends BaseSyncHelper {
    private static final String KEY = "CloudHRDataTime";

    public static SyncCloudHealthHRHelper getHelper(Context context) {
        return (SyncCloudHealthHRHelper) getOrCreateHelper(context, null, SyncCloudHealthHRHelper.class);
    }

    @Override
    protected boolean onStart() {
        // Oldest first, so the last sample holds the newest timestamp sent.
        List<HealthHRDataItem> items = new Select().from(HealthHRDataItem.class)
                .where("timestamp > ?", CloudRows.sentUntil(KEY)).orderBy("timestamp ASC").execute();
        // On failure the mark stays, and the same samples go again next run.
        if (!CloudRows.post("/v1/data/health/heart_rate", items)) {
            return false;
        }
        // With nothing new, the mark is left unchanged.
        if (!items.isEmpty()) {
            CloudRows.putSentUntil(KEY, items.get(items.size() - 1).getTimestamp());
        }
        return true;
    }
}
