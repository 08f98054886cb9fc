package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Helpers for talking to the watch over a Transporter: waiting for the channel, sending, asking
 * for an answer, and pushing the phone's user info, time and config.
 */
public class SyncUtil {
    private static final String TAG = "SyncUtil";
    private static final String ACTION_PREFIX = "com.normezo.watch.companion.transport.";

    /**
     * How long the watch's answer to a request is awaited.
     */
    static int answerTimeoutSeconds = 20;

    /**
     * Waits at most the given seconds for the current device's channel (named by its device id)
     * to be up; false without a current device.
     */
    public static boolean waitCurrentDeviceChannelAvailable(Context context, int seconds) {
        DeviceManager manager = DeviceManager.getManager(context);
        // The channel is checked every 100 ms, seconds * 10 + 1 times. For 3 seconds that is 31
        // checks, about 3.1 s.
        for (int i = 0; i <= seconds * 10; i++) {
            // The current device is read on every pass, so its going away is noticed at once.
            Device device = manager.getCurrentDevice();
            if (device == null) {
                return false;
            }
            if (manager.isChannelAvailable(device.getCpuId())) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as not available.
                return false;
            }
        }
        Log.w(TAG, "Channel not available after " + seconds + "s");
        return false;
    }

    public static void syncUserInfoToWatch(Context context, Transporter transporter) {
        DataBundle bundle = new DataBundle();
        bundle.putString("UserInfo", Box.getUserInfo());
        // This is sent once, without binding first or retrying, and the result is ignored.
        transporter.send(ACTION_PREFIX + "SyncUserInfo", bundle);
    }

    public static void syncSystemTimeToWatch(Transporter transporter) {
        DataBundle bundle = new DataBundle();
        // Epoch milliseconds and a zone id such as "Asia/Shanghai", so the watch can set both its
        // clock and its zone.
        bundle.putLong("Time", System.currentTimeMillis());
        bundle.putString("TimeZone", TimeZone.getDefault().getID());
        transporter.send(ACTION_PREFIX + "SyncSystemTime", bundle);
    }

    /**
     * The app's settings the watch follows: test hosts and whether the user or build is oversea.
     */
    public static void syncConfigToWatch(Context context, Transporter transporter) {
        DataBundle bundle = new DataBundle();
        bundle.putBoolean("TestHosts", Config.isTestHosts());
        bundle.putBoolean("Oversea", Config.isUserOrBuildOversea(context));
        transporter.send(ACTION_PREFIX + "SyncConfig", bundle);
    }

    /**
     * Sends once the channel's transport service is bound, waiting for that at most three seconds;
     * off the main thread only, as binding completes there.
     */
    public static boolean send(Transporter transporter, String action, DataBundle data) {
        // Binding is asked for first, and send() keeps returning false until it is done.
        transporter.connectTransportService();
        // 30 tries 100 ms apart give about 3 s.
        for (int i = 0; i < 30; i++) {
            if (transporter.send(action, data)) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        Log.w(TAG, "Send " + action + " : transport service not bound");
        return false;
    }

    public static DataBundle ask(Transporter transporter, String action, DataBundle request) {
        // The timeout is read on each call, so a change to answerTimeoutSeconds applies to later
        // asks.
        return ask(transporter, action, request, answerTimeoutSeconds);
    }

    /**
     * Sends the request and waits, bounded, for the watch's answer, which comes on the action
     * plus ".Result"; null when the send failed or no answer came.
     */
    public static DataBundle ask(Transporter transporter, String action, DataBundle request, int seconds) {
        // An array lets the lambda set the answer. Writes before countDown are visible after await
        // returns.
        final DataBundle[] answer = new DataBundle[1];
        final CountDownLatch latch = new CountDownLatch(1);
        Transporter.DataListener listener = item -> {
            // Only this action's answer counts. Other data on the transporter is ignored.
            if ((action + ".Result").equals(item.getAction())) {
                answer[0] = item.getData();
                latch.countDown();
            }
        };
        // The listener is added before sending, so an answer that arrives at once isn't missed.
        transporter.addDataListener(listener);
        try {
            if (!send(transporter, action, request)) {
                return null;
            }
            // A timeout is only logged. The result is whatever arrived, or null if nothing did.
            if (!latch.await(seconds, TimeUnit.SECONDS)) {
                Log.w(TAG, "Ask " + action + " : no answer");
            }
            return answer[0];
        } catch (InterruptedException e) {
            return null;
        } finally {
            // The listener is removed on every path, so none outlives the call.
            transporter.removeDataListener(listener);
        }
    }
}
