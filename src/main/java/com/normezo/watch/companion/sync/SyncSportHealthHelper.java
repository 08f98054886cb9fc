/*
 * Requests one data type's rows from the watch on the sport/health channel, hands any answer to
 * SyncWatchDataHelper.store, and reports the outcome to the listener. type and listen are chained
 * setters to call before the run starts; the listener is dropped on release.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.watch.dataflow.sync.SyncWatchDataHelper;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;

/**
 * Syncs sport (type 1) or health (type 2) data through the watch's old channel: the request names
 * the type, and the answer carries the rows as SyncWatchDataHelper stores them.
 */
public class SyncSportHealthHelper extends BaseSyncHelper {
    public static final String CHANNEL = "com.normezo.watch.sporthealth";

    private int type;
    private SyncListener listener;

    public interface SyncListener {
        void onSyncStateChanged(int type, int state, String description);
    }

    public static SyncSportHealthHelper getHelper(Context context) {
        return (SyncSportHealthHelper) getOrCreateHelper(context, Transporter.get(context, CHANNEL), SyncSportHealthHelper.class);
    }

    public SyncSportHealthHelper type(int type) {
        this.type = type;
        return this;
    }

    public SyncSportHealthHelper listen(SyncListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected boolean onStart() {
        // The type and the listener are each read once into locals, so a change to either during
        // the wait for the answer does not alter what is requested or reported.
        int current = type;
        DataBundle request = new DataBundle();
        request.putInt("type", current);
        DataBundle answer = SyncUtil.ask(mTransporter, CHANNEL + ".Sync", request);
        if (answer != null) {
            SyncWatchDataHelper.store(mContext, answer);
        }
        SyncListener l = listener;
        if (l != null) {
            // Description is always null here, and the state is success only when an answer came.
            l.onSyncStateChanged(current, answer != null ? SyncCenter.STATE_FINISH_SUCCESS : SyncCenter.STATE_FINISH_FAIL, null);
        }
        return answer != null;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        listener = null;
    }
}
