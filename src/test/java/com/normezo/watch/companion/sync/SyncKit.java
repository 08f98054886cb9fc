package com.normezo.watch.companion.sync;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.normezo.cloud.LocalCloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.util.Box;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the sync and cloud tests: fresh app state, the local cloud, the watch.
 */
public final class SyncKit {
    /**
     * Static helpers only.
     */
    private SyncKit() {
    }

    /**
     * Readies Box and the database, drops what a previous test's app left, starts the local cloud
     * (the app's host) and connects the watch.
     */
    public static LocalCloud start(Application app) throws Exception {
        Box.initDefault(app);
        ActiveAndroid.initialize(app);
        ((Map<?, ?>) field(BaseSyncHelper.class, "helpers").get(null)).clear();
        field(DeviceManager.class, "instance").set(null, null);
        field(CloudClient.class, "sConfig").set(null, null);
        field(CloudClient.class, "sCallBack").set(null, null);
        // An unanswered request then times out after five seconds, inside await's limit of about
        // ten.
        SyncUtil.answerTimeoutSeconds = 5;
        LocalCloud cloud = LocalCloud.start();
        // The cloud's URL is only known once it has started, so the host is stored after that.
        Box.putWatchHost(cloud.url());
        FakeWatch.connect(app);
        return cloud;
    }

    /**
     * FakeWatch's watch as the current device, its channel up.
     */
    public static Device bindWatch(Application app, boolean connected) {
        DeviceManager manager = DeviceManager.getManager(app);
        // Drops devices from earlier tests so this one is the only saved device.
        manager.clear();
        Device device = new Device(FakeWatch.ADDRESS, 1L);
        device.setCpuId(FakeWatch.DID);
        manager.save(device, true);
        manager.active(device);
        if (connected) {
            manager.connected(FakeWatch.ADDRESS);
        }
        // The channel is reported up even when connected is false.
        manager.channelChanged(FakeWatch.DID, true);
        return device;
    }

    /**
     * The nth (from 1) item sent with the action, awaited while the watch's side runs.
     */
    public static TransportDataItem awaitSent(String action, int nth) {
        // One-element array, because the lambda cannot assign a local variable.
        TransportDataItem[] found = new TransportDataItem[1];
        await(() -> {
            int n = 0;
            for (TransportDataItem item : FakeWatch.sent()) {
                // Only matching actions are counted, and nth starts at 1: nth = 2 returns the
                // second matching item.
                if (action.equals(item.getAction()) && ++n == nth) {
                    found[0] = item;
                    return true;
                }
            }
            return false;
        });
        // Null if no such item arrived before await gave up.
        return found[0];
    }

    public static void answer(TransportDataItem request, DataBundle data) {
        // Replies reach the app from the request's package, on the request's action plus
        // ".Result".
        FakeWatch.send(request.getPackageName(), request.getAction() + ".Result", data);
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 s), and runs the watch's side before each
     * check. On timeout or interrupt it returns false without failing the test.
     */
    public static boolean await(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            FakeWatch.idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static Field field(Class<?> clz, String name) throws Exception {
        Field field = clz.getDeclaredField(name);
        // Needed so non-public static fields can be read and set.
        field.setAccessible(true);
        return field;
    }
}
