/*
 * Connects the system notification listener to the watch over NotificationManager's channel. The
 * watch's requests are handled only between the system's connect and disconnect callbacks, because
 * the request listener is registered and removed there. A static helper can ask the system to bind
 * the listener again.
 */
package com.normezo.watch.companion.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.normezo.watch.notification.NotificationHandler;
import com.normezo.watch.notification.data.StatusBarNotificationData;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

public class NotificationUtil {

    /**
     * The phone's notification listener. Each posted notification of a package that is not
     * blocked goes to the watch as "add" with its StatusBarNotificationData under "notiData";
     * while connected it carries out the watch's "open", "del" and "act" requests.
     */
    public static class NLS extends NotificationListenerService {
        private static final String TAG = "NLS";

        /**
         * Chooses the handler by action string and ignores any other action; each handler gets the
         * service as its context and the item's data.
         */
        private final Transporter.DataListener requestListener = item -> {
            String action = item.getAction();
            if ("open".equals(action)) {
                NotificationHandler.Phone.onNotificationOpenReceived(this, item.getData());
            } else if ("del".equals(action)) {
                NotificationHandler.Phone.onNotificationDeleteReceived(this, item.getData());
            } else if ("act".equals(action)) {
                NotificationHandler.Phone.onNotificationActionReceived(this, item.getData());
            }
        };

        /**
         * Asks the system to rebind the listener one second later (on old releases by turning the
         * component off and on).
         */
        public static void delayRefreshNLS(final Context context) {
            // Uses the application context because the work runs a second later on the main
            // thread, when the caller may be gone.
            final Context app = context.getApplicationContext();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ComponentName component = new ComponentName(app, NLS.class);
                Log.d(TAG, "Refresh NLS");
                // requestRebind is available from API 24 (N); older releases turn the component
                // off and on instead, and DONT_KILL_APP keeps the app's process running through
                // that change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    requestRebind(component);
                } else {
                    PackageManager pm = app.getPackageManager();
                    pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
            }, 1000L);
        }

        @Override
        public void onListenerConnected() {
            Log.d(TAG, "Listener Connected");
            Transporter transporter = Transporter.get(this, NotificationManager.CHANNEL);
            // Connects the transport service before registering the request listener; the listener
            // is a field because onListenerDisconnected must remove this same instance.
            transporter.connectTransportService();
            transporter.addDataListener(requestListener);
        }

        @Override
        public void onListenerDisconnected() {
            Log.d(TAG, "Listener Disconnected");
            Transporter.get(this, NotificationManager.CHANNEL).removeDataListener(requestListener);
        }

        @Override
        public void onNotificationPosted(StatusBarNotification sbn) {
            // Checks the block list on each post, so a package the watch blocks is not forwarded
            // from its next notification on.
            if (NotificationManager.isBlocked(this, sbn.getPackageName())) {
                Log.d(TAG, "Blocked : " + sbn.getPackageName());
                return;
            }
            DataBundle bundle = new DataBundle();
            bundle.putParcelable("notiData", StatusBarNotificationData.from(this, sbn));
            Transporter.get(this, NotificationManager.CHANNEL).send("add", bundle);
        }
    }
}
