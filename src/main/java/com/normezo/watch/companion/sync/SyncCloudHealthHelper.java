/*
 * Uploads each health day whose synced flags lack the cloud bit, then sets that bit on each row
 * only after the post succeeds, so a failed post leaves the same rows for the next run.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.activeandroid.query.Select;
import com.normezo.watch.dataflow.model.DataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;

import java.util.List;

/**
 * Sends the health days not yet in the cloud, then marks them SYNCED_CLOUD.
 */
public class SyncCloudHealthHelper extends BaseSyncHelper {

    public static SyncCloudHealthHelper getHelper(Context context) {
        return (SyncCloudHealthHelper) getOrCreateHelper(context, null, SyncCloudHealthHelper.class);
    }

    @Override
    protected boolean onStart() {
        List<HealthDataItem> items = new Select().from(HealthDataItem.class)
                .where(CloudRows.NOT_SYNCED_CLOUD, DataItem.SYNCED_CLOUD, DataItem.SYNCED_CLOUD).execute();
        if (!CloudRows.post("/v1/data/health", items)) {
            return false;
        }
        for (HealthDataItem item : items) {
            // OR keeps any other synced bits already set, and setting the cloud bit again changes
            // nothing.
            item.setSynced(item.getSynced() | DataItem.SYNCED_CLOUD);
            item.save();
        }
        return true;
    }
}
