/*
 * Sends a token-sync message to the watch on a new thread, at most once per interval unless force
 * is set. It then stores the send time, or 0 when there was no transporter or the send failed.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.TimeUtil;

public class SyncTokenHelper {
    private static boolean isTokenSyncDue() {
        long lastTokenSyncTime = Box.getLastTokenSyncTime();
        long delta = Math.abs(TimeUtil.offsetMinusCurrentToMillis(lastTokenSyncTime,
                "LastTokenSync"));
        // 720 minutes is 43,200,000 ms, or 12 hours; the absolute value counts the gap the same in
        // either direction.
        return (delta >= 720 * 60 * 1000L);
    }

    public static void syncTokenToWatch(Context context, Transporter transporter, boolean force) {
        if (!force && !isTokenSyncDue()) {
            return;
        }

        Runnable job = new Runnable() {
            @Override
            public void run() {
                DataBundle bundle = new DataBundle();
                // The force flag is passed on to the watch as well.
                bundle.putBoolean("force", force);
                boolean sent = transporter != null
                        && transporter.send("com.normezo.watch.companion.transport.SyncTokenMessage", bundle);
                Box.putTokenSyncTime(sent ? System.currentTimeMillis() : 0);
            }
        };
        new Thread(job).start();
    }
}
