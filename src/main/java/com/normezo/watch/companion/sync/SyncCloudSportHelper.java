/*
 * Uploads sport summaries and then sport details, each limited to rows lacking the cloud bit, and
 * sets that bit on a set only after its own post succeeds. The run is true only when both posts
 * succeed, and a failed summary post does not stop the details from being sent.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.activeandroid.query.Select;
import com.normezo.watch.dataflow.model.DataItem;
import com.normezo.watch.dataflow.model.sport.bean.SportDetail;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;

import java.util.List;

/**
 * Sends the sport summaries and details not yet in the cloud, then marks them SYNCED_CLOUD.
 */
public class SyncCloudSportHelper extends BaseSyncHelper {

    public static SyncCloudSportHelper getHelper(Context context) {
        return (SyncCloudSportHelper) getOrCreateHelper(context, null, SyncCloudSportHelper.class);
    }

    @Override
    protected boolean onStart() {
        List<SportSummary> summaries = new Select().from(SportSummary.class)
                .where(CloudRows.NOT_SYNCED_CLOUD, DataItem.SYNCED_CLOUD, DataItem.SYNCED_CLOUD).execute();
        // Undoes the copy that SyncWatchDataHelper.store makes from the source fields into the
        // stored columns, so the posted rows carry the values under the watch's field names.
        for (SportSummary summary : summaries) {
            // The stored columns go back into the source fields, which carry the watch's names.
            summary.setSourceDistance(summary.getDis());
            summary.setSourceCalorie(summary.getCal());
            summary.setSourceAvgHR(summary.getAvgHr());
            summary.setSourceAvgFrequency(summary.getAvgFrequency());
        }
        boolean success = CloudRows.post("/v1/data/sport/summary", summaries);
        if (success) {
            for (SportSummary summary : summaries) {
                summary.setSynced(summary.getSynced() | DataItem.SYNCED_CLOUD);
                summary.save();
            }
        }
        // Details are queried and sent even when the summary post failed; only a failed details
        // post returns early.
        List<SportDetail> details = new Select().from(SportDetail.class)
                .where(CloudRows.NOT_SYNCED_CLOUD, DataItem.SYNCED_CLOUD, DataItem.SYNCED_CLOUD).execute();
        if (!CloudRows.post("/v1/data/sport/detail", details)) {
            return false;
        }
        for (SportDetail detail : details) {
            detail.setSynced(detail.getSynced() | DataItem.SYNCED_CLOUD);
            detail.save();
        }
        // False when the summaries failed, so the caller sees a failed run even though the details
        // went through.
        return success;
    }
}
