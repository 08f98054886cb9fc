package com.normezo.watch.companion.notification;

import android.content.Context;

import com.normezo.watch.companion.event.NotificationBlacklistChangedEvent;
import com.normezo.watch.notification.data.NotificationKeyData;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.RxBus;

/**
 * The phone's side of the watch's notifications: joins the notification channel that
 * {@link NotificationUtil.NLS} sends on, and keeps the packages the watch blocked (Box file
 * "NotificationBlacklist", one key per package).
 */
public final class NotificationManager {
    private static final String TAG = "NotiManager";
    public static final String CHANNEL = "com.normezo.watch.notification";
    private static final String BLACKLIST = "NotificationBlacklist";
    private static Context sContext;

    /**
     * The watch's "block" request carries the notification's key under "notiKey".
     */
    private static final Transporter.DataListener blockListener = item -> {
        if ("block".equals(item.getAction())) {
            NotificationKeyData keyData = (NotificationKeyData) item.getData().getParcelable("notiKey");
            Log.d(TAG, "Receive Block : " + keyData);
            if (keyData != null) {
                // Only the package is used. A request without key data is logged and ignored.
                block(sContext, keyData.pkg);
            }
        }
    };

    private NotificationManager() {
    }

    /**
     * Start hook: keeps the app context and joins the notification channel, so the watch's block
     * requests are kept and the listener can send.
     */
    public static void init(Context context) {
        // The context is set before the listener is added, so blockListener never calls block with
        // a null sContext.
        sContext = context.getApplicationContext();
        Transporter transporter = Transporter.get(sContext, CHANNEL);
        transporter.connectTransportService();
        transporter.addDataListener(blockListener);
    }

    public static boolean isBlocked(Context context, String pkg) {
        return Box.getBox(context, BLACKLIST).getBoolean(pkg);
    }

    /**
     * Only a package not blocked before posts a NotificationBlacklistChangedEvent.
     */
    static void block(Context context, String pkg) {
        // A null package or a repeat block returns early, so the bus never gets a duplicate event.
        if (pkg == null || isBlocked(context, pkg)) {
            return;
        }
        // The block is stored before the event is posted, so a subscriber calling isBlocked
        // already sees true.
        Box.getBox(context, BLACKLIST).put(pkg, true);
        Log.d(TAG, "Blocked : " + pkg);
        RxBus.get().post(new NotificationBlacklistChangedEvent(pkg));
    }

    /**
     * The watch's SyncNotificationPendingBlockList: the blocks it could not deliver, as its
     * pending block list text ("a.b,c.d,") under "PendingBlockList". Each package is blocked.
     */
    public static void syncPendingBlockList(Context context, DataBundle data) {
        String list = data == null ? null : data.getString("PendingBlockList");
        Log.d(TAG, "Sync PendingBlockList : " + list);
        if (list != null) {
            // "a.b,c.d," splits into "a.b" and "c.d" because String.split drops trailing empty
            // strings. The isEmpty check skips inner or leading empties such as those in ",a,,b".
            for (String pkg : list.split(",")) {
                if (!pkg.isEmpty()) {
                    block(context, pkg);
                }
            }
        }
    }
}
