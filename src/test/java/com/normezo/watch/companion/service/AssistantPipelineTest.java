/*
 * Builds the assistant pipeline by running AppInitService against a fake watch that supports only
 * SMS updates. It then follows an incoming SMS and a PIN through saving, analytics, refresh events
 * and sending. It also provides the helpers the other assistant tests share. setUpWatch prepares
 * Box, the tables and a current device with the given features. await pumps the watch until a
 * condition holds. startApp runs the whole init, and sent picks items by action.
 */
package com.normezo.watch.companion.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.activeandroid.ActiveAndroid;
import com.normezo.assistant.dataexchange.ExchangeCenter;
import com.normezo.assistant.event.UpdateRefreshEvent;
import com.normezo.assistant.model.UpdatesManager;
import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.model.bean.UpdateType;
import com.normezo.assistant.pin.PinNotificationReceiver;
import com.normezo.assistant.sms.FakeSmsInbox;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.config.FeatureConfigManager;
import com.normezo.watch.companion.util.AppAnalyticsEvents;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.RxBus;

import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The assistant pipeline as AppInitService.initApp builds it, run by the app's own init.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionApplication.class)
public class AssistantPipelineTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> refreshed = new CopyOnWriteArrayList<>();
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /** Box, tables and a current watch whose features are the given ones. */
    public static void setUpWatch(Application app, String... features) throws Exception {
        Box.initDefault(app);
        ActiveAndroid.initialize(app);
        // Resets the DeviceManager singleton through reflection so the next getManager call builds
        // a fresh manager rather than one left from an earlier test.
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Device device = new Device(FakeWatch.ADDRESS, 1L);
        device.info().setNormezoModel("model-1");
        DeviceManager.getManager(app).save(device, true);
        DeviceManager.getManager(app).active(device);
        // Features are saved for the device as {"support":[...]} and then loaded. With only "sms"
        // listed, the test below sees PIN updates kept from the watch.
        FeatureConfigManager.getManager().save(device, new JSONObject().put("support", new JSONArray(features)));
        FeatureConfigManager.getManager().load(device);
    }

    /** Runs the watch and the main looper until the condition holds, for at most 5 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds of idling the watch and sleeping 10 ms, about 5 seconds, and
        // stops early once the condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            FakeWatch.idle();
            Thread.sleep(10);
        }
        // The condition is checked again after the loop, so a timeout fails the test instead of
        // returning quietly.
        assertTrue(condition.getAsBoolean());
    }


    /**
     * The app's own init, run once in a JVM (its pipeline lives as long as the process), with a
     * watch that shows SMS updates.
     */
    static void startApp(Application app, List<Integer> refreshed, CompositeDisposable subscriptions) throws Exception {
        setUpWatch(app, "sms");
        FakeWatch.connect(app);
        FakeSmsInbox.setUp();
        // Subscribes before the init runs, so no refresh event posted during the init or later is
        // missed.
        subscriptions.add(RxBus.get().toObservable().ofType(UpdateRefreshEvent.class).subscribe(e -> refreshed.add(e.type)));
        // Runs the init service's handleIntent directly on the test thread.
        Robolectric.buildIntentService(AppInitService.class, new Intent(app, AppInitService.class)).create().handleIntent();
        // The init turns analytics off for a user abroad; counting is what is looked at here.
        Analytics.config(app, true, false);
        // Idles the main looper so work the init posted there runs before the test body.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the items sent to the watch with the given action, in the order they were sent.
     */
    static List<TransportDataItem> sent(String action) {
        List<TransportDataItem> items = new ArrayList<>();
        for (TransportDataItem item : FakeWatch.sent()) {
            if (action.equals(item.getAction())) {
                items.add(item);
            }
        }
        return items;
    }

    @Before
    public void setUp() throws Exception {
        startApp(app, refreshed, subscriptions);
    }

    @After
    public void tearDown() {
        subscriptions.dispose();
        FakeWatch.reset();
    }

    @Test
    public void newSmsIsSavedCountedAnnouncedSentAndMarkedUnsupportedPinIsNotSent() throws Exception {
        FakeSmsInbox.receive("+100", "hello", 1000L);
        // Idling the main looper lets the SMS be picked up; the await then covers saving and
        // sending.
        shadowOf(Looper.getMainLooper()).idle();

        await(() -> UpdatesManager.getManager().getUpdatesInState(2).size() == 1);
        Update sms = UpdatesManager.getManager().getUpdates(UpdateType.SMS).get(0);
        assertEquals("+100", sms.title);
        // State 2 is the state an update reaches once it has been sent to the watch; the await
        // above waits for exactly one such update.
        assertEquals(2, sms.syncState);
        // The analytics call is seen as a logged onEvent line that names the SMS event.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(l -> l.msg.startsWith("onEvent") && l.msg.contains(AppAnalyticsEvents.EVENT_ASSISTANT_SMS)));
        // So far there is one refresh, of type 1, from the SMS.
        assertEquals(List.of(1), refreshed);
        List<TransportDataItem> sent = sent(ExchangeCenter.ACTION_ADD_UPDATE);
        assertEquals(1, sent.size());
        // The single add-update item carries the update as JSON, and its content is the SMS text.
        assertEquals("hello", new JSONObject(sent.get(0).getData().getString("update")).getString("content"));

        // A PIN broadcast is saved and announced with a refresh of type 2, but it stays in state 1
        // and adds no send while the watch lists only sms.
        app.sendBroadcast(new Intent(PinNotificationReceiver.ACTION_PIN).putExtra("title", "pin").putExtra("time", 5L));
        shadowOf(Looper.getMainLooper()).idle();
        FakeWatch.idle();

        Update pin = UpdatesManager.getManager().getUpdates(UpdateType.PIN).get(0);
        assertEquals(1, pin.syncState);
        assertEquals(List.of(1, 2), refreshed);
        assertEquals(1, sent(ExchangeCenter.ACTION_ADD_UPDATE).size());
    }
}
