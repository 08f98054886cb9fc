/*
 * Exercises the companion application under Robolectric. Each test starts from one bound, active
 * watch stored in a DeviceManager whose static singleton has been reset, and it records everything
 * posted on RxBus. The tests then run the services the app started through AppHost and check what
 * followed: start-up wiring, a watch connecting and disconnecting over the link adapter, watch
 * messages on the companion channel handled against a LocalCloud, and the uncaught-exception
 * forwarder. FakeWatch keeps state between tests, so tearDown resets it and disposes the RxBus
 * subscription. Each test that connects runs the pending services before calling
 * FakeWatch.connect.
 */
package com.normezo.watch.companion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ingenic.iwds.uniconnect.link.Adapter;
import com.normezo.cloud.LocalCloud;
import com.ingenic.iwds.uniconnect.link.AdapterManager;
import com.normezo.watch.companion.components.bluetoothproxyserver.BTEventModel;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.device.config.FeatureConfigManager;
import com.normezo.watch.companion.di.utils.UserInjection;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.event.WatchFaceArrivingEvent;
import com.normezo.watch.companion.notification.NotificationManager;
import com.normezo.watch.companion.service.AppInitService;
import com.normezo.watch.companion.sync.SyncKit;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.transport.httpsupport.global.ConnectionReceiver;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionApplication.class)
public class CompanionApplicationTest {
    private CompanionApplication app;
    /**
     * Every RxBus post in arrival order. The connect and disconnect checks read only the last two
     * entries, so any extra post in between would shift what they see.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Kept so tearDown can dispose it, which stops later posts from landing in this test's list.
     */
    private Disposable subscription;

    @Before
    public void setUp() throws Exception {
        // Nulls DeviceManager's static instance field, so no manager left over from an earlier
        // test, holding that test's devices, is reused here.
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = (CompanionApplication) RuntimeEnvironment.getApplication();
        subscription = RxBus.get().toObservable().subscribe(events::add);
        AppHost.bluetoothOn();
        // Uses FakeWatch's address and device id, so the connection and the messages FakeWatch
        // produces later match this stored device.
        Device device = new Device(FakeWatch.ADDRESS, System.currentTimeMillis());
        device.setCpuId(FakeWatch.DID);
        device.setBound(true);
        // Clearing first leaves exactly one stored device. Saving and activating it makes it the
        // current device that getCurrentDevice returns in the start-up test.
        DeviceManager.getManager(app).clear();
        DeviceManager.getManager(app).save(device, true);
        DeviceManager.getManager(app).active(device);
    }

    @After
    public void tearDown() {
        subscription.dispose();
        FakeWatch.reset();
    }

    /**
     * Keeps start order and takes each intent's explicit component class name, which makes
     * containment checks against class names possible.
     */
    private List<String> startedClasses(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent intent : intents) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void appStartsInjectedAndRunsItsInitToTheEnd() throws Exception {
        assertSame(app, CompanionApplication.get());
        assertNotNull(app.userComponentBuilder());
        assertNotNull(app.activityInjector());
        assertNotNull(app.supportFragmentInjector());
        // Start-up is expected to have replaced the default uncaught-exception handler with the
        // forwarder.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler()
                instanceof UncaughtExceptionForwarder);
        // User info, the current device's model and the FeatureConfig entry are written before the
        // services run, so the support checks at the end see them. The qogir entry lists the
        // support names asked for there.
        Box.putUserInfo("{\"country\":\"DE\"}");
        DeviceManager.getManager(app).getCurrentDevice().info().setNormezoModel(DeviceUtil.MODEL_QOGIR);
        Box.get().put("FeatureConfig", "{\"qogir\":{\"support\":[\"new_sport_health_channel\",\"pin\",\"sms\"]}}");

        // Runs services until the queue stays empty, so services started by other services also
        // appear in the list.
        List<String> started = startedClasses(AppHost.runStartedServices(app));

        assertTrue(started.contains(AppInitService.class.getName()));
        boolean connectionReceiver = false;
        // The |= over every registered receiver means a single ConnectionReceiver anywhere is
        // enough.
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            connectionReceiver |= wrapper.broadcastReceiver instanceof ConnectionReceiver;
        }
        assertTrue(connectionReceiver);
        // 500 ms later: the link is up, the current device bound, the background services started.
        Adapter adapter = AdapterManager.getInstance(app).getAdapter(Adapter.TAG_ANDROID_BT_DATA_CHANNEL);
        assertTrue(adapter.getBondedAddressStorage().contains(FakeWatch.ADDRESS));
        assertFalse(adapter.helpers.isEmpty());
        // The assertion message is the whole started list, so a failure shows which services did
        // start.
        assertTrue(started.toString(), started.containsAll(java.util.Arrays.asList(
                "com.normezo.watch.hmwatchmanager.bt_connect.BGService_msg",
                "com.normezo.watch.companion.otaphone.service.OtaService",
                "com.normezo.watch.companion.IME.IMEservice",
                "com.normezo.watch.companion.weather.WeatherService")));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only checks that at least one alarm is scheduled, not which one.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertNotNull(UserInjection.getUserComponent());
        assertTrue(DeviceUtil.isRomSupportNewSportHealthChannel(app));
        assertTrue(FeatureConfigManager.getManager().support(app, "sms"));
        // requestedPermissions comes from the manifest through the package manager when
        // GET_PERMISSIONS is asked for.
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(java.util.Arrays.asList(permissions).containsAll(java.util.Arrays.asList(
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE)));
    }

    @Test
    public void watchConnectsAndDisconnects() throws Exception {
        AppHost.runStartedServices(app);
        FakeWatch.connect(app);

        Device device = DeviceManager.getManager(app).find(FakeWatch.ADDRESS);
        assertTrue(device.isConnected());
        Intent start;
        // Takes queued intents until one carries extras, skipping those without. The one found is
        // expected to be the DataTransportService start that carries the connection state, the
        // device id and the transactor UUID.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start.getExtras() == null);
        assertEquals(DataTransportService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("IsDeviceConnected", false));
        assertEquals(FakeWatch.DID, start.getStringExtra("DeviceId"));
        assertEquals(DataTransportService.TRANSACTOR_UUID, start.getStringExtra("UUID"));
        // A connect is expected to post a ConnectedEvent followed by a BTEventModel with code 1 as
        // its last two posts. A disconnect posts a DisconnectedEvent followed by code 2.
        assertTrue(events.get(events.size() - 2) instanceof ConnectedEvent);
        assertEquals(1, ((BTEventModel) events.get(events.size() - 1)).getCode());
        // The proxy server is expected to have logged under its tag once the watch is up.
        assertFalse(ShadowLog.getLogsForTag("HttpProxyServer").isEmpty());

        // The disconnect goes through the link adapter, not FakeWatch, and the stored device must
        // then read as not connected.
        AdapterManager.getInstance(app).getAdapter(Adapter.TAG_ANDROID_BT_DATA_CHANNEL).disconnectRemote(FakeWatch.ADDRESS);
        assertFalse(DeviceManager.getManager(app).find(FakeWatch.ADDRESS).isConnected());
        assertTrue(events.get(events.size() - 2) instanceof DisconnectedEvent);
        assertEquals(2, ((BTEventModel) events.get(events.size() - 1)).getCode());
    }

    private static DataBundle bundle(String key, String value) {
        DataBundle data = new DataBundle();
        data.putString(key, value);
        return data;
    }

    /**
     * Prefixes the action with the companion package. For example, "token" is sent as
     * "com.normezo.watch.companion.token" on CompanionApplication.CHANNEL.
     */
    private static void watchSends(String action, DataBundle data) {
        FakeWatch.send(CompanionApplication.CHANNEL, "com.normezo.watch.companion." + action, data);
    }

    @Test
    public void watchMessagesOnTheCompanionChannelDoTheirWork() throws Exception {
        // Started before the try block so that finally always stops it, even when an assertion
        // fails.
        LocalCloud cloud = LocalCloud.start();
        try {
            // Points the app's cloud host setting at the local server, so the settings upload
            // below lands in this cloud.
            Box.putWatchHost(cloud.url());
            AppHost.runStartedServices(app);
            FakeWatch.connect(app);

            watchSends("transport.SyncUserSettings", bundle("Data", "{\"unit\":\"metric\"}"));
            // The second argument of awaitSent counts occurrences of that action. The image
            // requests below use 1 for the first reply and 2 for the second.
            assertNotNull(SyncKit.awaitSent("com.normezo.watch.companion.transport.SyncUserSettingsFinish", 1));
            // With no test hosts and no oversea account, requests go under the "/cn" root.
            assertTrue(cloud.get("/cn/v1/user/settings").contains("metric"));

            watchSends("token", new DataBundle());
            assertNotNull(SyncKit.awaitSent("com.normezo.watch.companion.transport.SyncTokenMessage", 1));

            // The list is comma-separated with a trailing comma, and the package "a.b" must come
            // out blocked.
            watchSends("transport.SyncNotificationPendingBlockList", bundle("PendingBlockList", "a.b,"));
            assertTrue(NotificationManager.isBlocked(app, "a.b"));

            // A query reply that reports zero faces still has to post a WatchFaceArrivingEvent.
            // SyncKit.await polls until the event is seen.
            DataBundle faces = bundle("cmd", "query_reply");
            faces.putInt("ncount", 0);
            watchSends("transport.SyncWatchFace", faces);
            assertTrue(SyncKit.await(() -> events.stream().anyMatch(e -> e instanceof WatchFaceArrivingEvent)));

            DataBundle types = new DataBundle();
            types.putInt("Types", 0x20);
            watchSends("RequestSyncData", types);
            assertNotNull(SyncKit.awaitSent("com.normezo.watch.companion.transport.SyncUserInfo", 1));

            // Two requests are sent in order, one for a file that exists and one for a name that
            // does not. The first reply carries the file's two bytes, and the second carries no
            // Image entry.
            Files.write(new File(app.getFilesDir(), "card.png").toPath(), new byte[]{1, 2});
            FakeWatch.send(CompanionApplication.CHANNEL, "com.normezo.watch.wallet.request_union_pay_image", bundle("Name", "card.png"));
            FakeWatch.send(CompanionApplication.CHANNEL, "com.normezo.watch.wallet.request_union_pay_image", bundle("Name", "none.png"));
            String image = "com.normezo.watch.wallet.union_pay_image";
            assertArrayEquals(new byte[]{1, 2}, SyncKit.awaitSent(image, 1).getData().getByteArray("Image"));
            assertNull(SyncKit.awaitSent(image, 2).getData().getByteArray("Image"));

            watchSends("transport.OfficeSkretch", new DataBundle());
            assertTrue(SyncKit.awaitSent("com.normezo.watch.companion.transport.OfficeSkretch.Result", 1)
                    .getData().getBoolean("show_training_result"));
            // The same message is expected to open an activity whose intent carries a web address
            // extra.
            assertNotNull(shadowOf(app).getNextStartedActivity().getStringExtra("outside_web_url"));

            // An action the app does not list must send nothing back, so the count of sent items
            // taken before the message must not change.
            int sent = FakeWatch.sent().size();
            watchSends("transport.NotListed", new DataBundle());
            assertEquals(sent, FakeWatch.sent().size());

            // This action has no companion prefix. It must forget the device, drop its address
            // from the adapter's bonded storage, and start a service intent flagged as unbound
            // with the device id.
            FakeWatch.send(CompanionApplication.CHANNEL, "watch.companion.action.DeviceReset", new DataBundle());
            assertNull(DeviceManager.getManager(app).find(FakeWatch.ADDRESS));
            Adapter adapter = AdapterManager.getInstance(app).getAdapter(Adapter.TAG_ANDROID_BT_DATA_CHANNEL);
            assertFalse(adapter.getBondedAddressStorage().contains(FakeWatch.ADDRESS));
            Intent stop;
            do {
                stop = shadowOf(app).getNextStartedService();
            } while (!stop.getBooleanExtra("IsDeviceUnbound", false));
            assertEquals(FakeWatch.DID, stop.getStringExtra("DeviceId"));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void uncaughtExceptionIsReportedAndHandedOn() {
        com.normezo.watch.util.Analytics.config(app, true, false);
        List<Throwable> handedOn = new ArrayList<>();
        Throwable boom = new IllegalStateException("boom");
        ShadowLog.clear();

        new UncaughtExceptionForwarder((t, e) -> handedOn.add(e))
                .uncaughtException(Thread.currentThread(), boom);

        assertSame(boom, handedOn.get(0));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").get(0).msg.contains("reportError"));
    }
}
