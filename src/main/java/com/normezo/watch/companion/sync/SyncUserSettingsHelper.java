/*
 * Pushes user settings, given as a key-value string, to the cloud and tells the watch which keys
 * were saved. syncToCloud parses the string, stores the pairs locally and posts them; on success
 * it marks them synced and sends their keys over the transporter. syncToCloudAsync runs the same
 * work on an I/O thread, one run at a time, guarded by the syncing flag.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.cloud.api.UserSettingsAPI;
import com.normezo.watch.companion.usersettings.UserSettingsManager;
import com.normezo.watch.companion.util.KeyValueUtil;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.Rx;

import java.util.Iterator;
import java.util.Map;

public class SyncUserSettingsHelper {
    private static SyncUserSettingsHelper instance;

    private Context context;
    private volatile boolean syncing;

    private SyncUserSettingsHelper(Context context) {
        this.context = context;
    }

    /**
     * Runs only after a successful post. The watch message is skipped when there is no transporter
     * or no keys, and the keys follow the map's iteration order.
     */
    private void onCloudSynced(Map<String, String> data, Transporter transporter) {
        Log.d("SyncHelper-UserSettings", "OnSync To Cloud Success!!");
        UserSettingsManager.getManager(this.context).updateToSynced(data);
        if (transporter != null) {
            DataBundle bundle = new DataBundle();
            if (data.size() > 0) {
                int i = 0;

                String[] keys = new String[data.size()];
                Iterator<String> iterator = data.keySet().iterator();

                while (iterator.hasNext()) {
                    keys[i] = iterator.next();
                    ++i;
                }

                bundle.putStringArray("Keys", keys);
                transporter.send("com.normezo.watch.companion.transport.SyncUserSettingsFinish", bundle);
            }

        }
    }

    /**
     * The application context is stored rather than the caller's.
     */
    public static SyncUserSettingsHelper getHelper(Context context) {
        if (instance == null) {
            instance = new SyncUserSettingsHelper(context.getApplicationContext());
        }
        return instance;
    }

    public boolean syncToCloud(String data) {
        return syncToCloud(data, null);
    }

    public boolean syncToCloud(String data, Transporter transporter) {
        Map<String, String> values = KeyValueUtil.toKeyValues(data);
        boolean success = true;

        // Empty input, or a string with no pairs, counts as success without posting; for example,
        // a blank string returns true and nothing is sent.
        if (!TextUtils.isEmpty(data) && values.size() != 0) {
            UserSettingsManager mgr = UserSettingsManager.getManager(this.context);
            mgr.addAll(values);
            // Pairs are stored locally before the post, so they remain there even when the post
            // fails and false is returned.
            success = UserSettingsAPI.postUserSettings(this.context, values);
            if (success) {
                onCloudSynced(values, transporter);
            }
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("Sync To Cloud Success : ");
            builder.append(data);
            builder.append(", isEmpty!!");
            Log.w("SyncHelper-UserSettings", builder.toString());
            success = true;
        }
        return success;
    }

    public synchronized void syncToCloudAsync(String data, Transporter transporter) {
        // A call made while a run is in progress is dropped, not queued. The flag is set under the
        // lock and cleared in finally, so an exception in the sync still lets the next call
        // through.
        if (this.syncing) {
            Log.w("SyncHelper-UserSettings", "Is already syncing...abort!!");
        } else {
            // Only a null or empty string is filtered here; a non-empty string with no pairs still
            // starts a background run, which returns true.
            if (TextUtils.isEmpty(data)) {
                Log.w("SyncHelper-UserSettings", "Sync To Cloud Success : true, isEmpty!!");
            } else {
                syncing = true;
                Rx.io(() -> {
                    try {
                        syncToCloud(data, transporter);
                    } finally {
                        syncing = false;
                    }
                }).safeSubscribe();
            }

        }
    }
}
