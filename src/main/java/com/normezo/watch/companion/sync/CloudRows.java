package com.normezo.watch.companion.sync;

import com.google.gson.Gson;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

import java.util.List;

/**
 * What the SyncCloud helpers share: rows go to the cloud as one JSON array per path.
 */
final class CloudRows {
    /**
     * Where clause for rows whose synced column lacks a DataItem.SYNCED_CLOUD bit; its two values
     * are SYNCED_CLOUD, bound as text, so the one compared is cast back to a number.
     */
    static final String NOT_SYNCED_CLOUD = "(synced & ?) != CAST(? AS INTEGER)";

    private CloudRows() {
    }

    /**
     * True when there was nothing to send or the cloud took the rows.
     */
    static boolean post(String path, List<?> rows) {
        Log.d("CloudRows", "Post " + path + " : " + rows.size());
        // An empty list short-circuits, so nothing is sent and the rows count as done.
        return rows.isEmpty() || CloudClient.post(path, new Gson().toJson(rows));
    }

    /**
     * For tables without a synced column: the newest time already sent, kept in Box.
     */
    static long sentUntil(String key) {
        // Reads 0 until putSentUntil first stores a time for the key.
        return Box.get().getLong(key, 0L);
    }

    static void putSentUntil(String key, long time) {
        Box.get().put(key, time);
    }
}
