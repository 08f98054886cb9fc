package com.normezo.watch.companion.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.activeandroid.ActiveAndroid;
import com.google.gson.Gson;
import com.normezo.assistant.dataexchange.Action;
import com.normezo.assistant.dataexchange.ActionResult;
import com.normezo.assistant.dataexchange.ExchangeCenter;
import com.normezo.assistant.dataexchange.WatchExchange;
import com.normezo.assistant.dataexchange.sync.AlarmSync;
import com.normezo.assistant.dataexchange.sync.EventUpdatesSync;
import com.normezo.assistant.dataexchange.sync.PinSync;
import com.normezo.assistant.dataexchange.sync.UpdateSync;
import com.normezo.assistant.event.UpdateRefreshEvent;
import com.normezo.assistant.model.UpdatesManager;
import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.model.bean.UpdateType;
import com.normezo.assistant.pin.PinNotificationReceiver;
import com.normezo.assistant.sms.FakeSmsInbox;
import com.normezo.assistant.sms.SmsObserver;
import com.normezo.assistant.updates.UpdatesObservable;
import com.normezo.assistant.util.PinBuilder;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.config.FeatureConfigManager;
import com.normezo.watch.companion.util.AppAnalyticsEvents;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Rx;
import com.normezo.watch.util.RxBus;

import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The assistant pipeline as AppInitService.initApp builds it. AppInitService stays out of the
 * compile until the app's start (#13), so its assistant calls are repeated here in its order.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantPipelineTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> refreshed = new CopyOnWriteArrayList<>();
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /** Box, tables and a current watch whose features are the given ones. */
    public static void setUpWatch(Application app, String... features) throws Exception {
        Box.initDefault(app);
        ActiveAndroid.initialize(app);
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Device device = new Device(FakeWatch.ADDRESS, 1L);
        device.info().setNormezoModel("model-1");
        DeviceManager.getManager(app).save(device, true);
        DeviceManager.getManager(app).active(device);
        FeatureConfigManager.getManager().save(device, new JSONObject().put("support", new JSONArray(features)));
        FeatureConfigManager.getManager().load(device);
    }

    /** Runs the watch and the main looper until the condition holds, for at most 5 seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            FakeWatch.idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        setUpWatch(app, "sms");
        FakeWatch.connect(app);
        FakeSmsInbox.setUp();
        Analytics.config(app, true, false);
        subscriptions.add(RxBus.get().toObservable().subscribe(e -> refreshed.add(((UpdateRefreshEvent) e).type)));
        initApp(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        subscriptions.dispose();
        FakeWatch.reset();
    }

    @Test
    public void newSmsIsSavedCountedAnnouncedSentAndMarkedUnsupportedPinIsNotSent() throws Exception {
        FakeSmsInbox.receive("+100", "hello", 1000L);
        shadowOf(Looper.getMainLooper()).idle();

        await(() -> UpdatesManager.getManager().getUpdatesInState(2).size() == 1);
        Update sms = UpdatesManager.getManager().getUpdates(UpdateType.SMS).get(0);
        assertEquals("+100", sms.title);
        assertEquals(2, sms.syncState);
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(l -> l.msg.startsWith("onEvent") && l.msg.contains(AppAnalyticsEvents.EVENT_ASSISTANT_SMS)));
        assertEquals(List.of(1), refreshed);
        List<TransportDataItem> sent = FakeWatch.sent();
        assertEquals(1, sent.size());
        assertEquals(ExchangeCenter.ACTION_ADD_UPDATE, sent.get(0).getAction());
        assertEquals("hello", new JSONObject(sent.get(0).getData().getString("update")).getString("content"));

        app.sendBroadcast(new Intent(PinNotificationReceiver.ACTION_PIN).putExtra("title", "pin").putExtra("time", 5L));
        shadowOf(Looper.getMainLooper()).idle();
        FakeWatch.idle();

        Update pin = UpdatesManager.getManager().getUpdates(UpdateType.PIN).get(0);
        assertEquals(1, pin.syncState);
        assertEquals(List.of(1, 2), refreshed);
        assertEquals(1, FakeWatch.sent().size());
    }

    @Test
    public void watchAskingForPinsGetsStoredOnesAndSuccessPostsRefresh() throws Exception {
        UpdatesManager.getManager().save(new Update(UpdateType.PIN, "pin", "at 5", 5L));
        UpdatesManager.getManager().save(new Update(UpdateType.SMS, "+1", "sms", 6L));

        FakeWatch.send("com.normezo.assistant", "com.normezo.assistant.Pin", new DataBundle());
        FakeWatch.send("com.normezo.assistant", "com.normezo.assistant.Unknown", new DataBundle());

        List<TransportDataItem> sent = FakeWatch.sent();
        assertEquals(1, sent.size());
        assertEquals("com.normezo.assistant.Pin", sent.get(0).getAction());
        JSONArray pins = new JSONArray(sent.get(0).getData().getString("updates"));
        assertEquals(1, pins.length());
        assertEquals("at 5", pins.getJSONObject(0).getString("content"));
        await(() -> refreshed.contains(0));
    }

    // AppInitService.initApp's assistant lines and the handlers they call.

    private void initApp(Context context) {
        WatchExchange.init(context, AssistantPipelineTest::onExchangeResult);
        WatchExchange.addSync("com.normezo.assistant.Event", new EventUpdatesSync());
        WatchExchange.addSync("com.normezo.assistant.Alarm", new AlarmSync());
        WatchExchange.addSync("com.normezo.assistant.Update", new UpdateSync());
        WatchExchange.addSync("com.normezo.assistant.Pin", new PinSync());
        SmsObserver.registerObserver(context);
        PinNotificationReceiver.register(context);
        subscriptions.add(UpdatesObservable.observable()
                .doOnNext(update -> saveAndLogUpdate(context, update))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(update -> notifyUpdate(context, update)));
    }

    private static void saveAndLogUpdate(Context context, Update update) {
        UpdatesManager.getManager().save(update);
        Analytics.event(context, AppAnalyticsEvents.getEventIdByTypeId(update.type));
    }

    private static void notifyUpdate(Context context, Update update) {
        RxBus.get().post(new UpdateRefreshEvent(update.type));
        if (update.syncState == 1 && UpdateType.valueOf(update.type).isDeviceSupport(context)) {
            Rx.<Boolean>io(emit -> addUpdateToExchange(context, update, emit)).safeSubscribe(s -> markUpdateSynced(update, s));
        }
    }

    private static void addUpdateToExchange(Context context, Update update, ObservableEmitter emit) {
        String payload = new Gson().toJson(PinBuilder.buildDynamicMsg(context, update));
        ActionResult result = ExchangeCenter.addUpdate(update, payload);
        emit.onNext(result.isSuccess());
    }

    private static void onExchangeResult(Action action, ActionResult actionResult) {
        if (actionResult.isSuccess()) {
            RxBus.get().post(new UpdateRefreshEvent(0));
        }
    }

    private static void markUpdateSynced(Update update, Boolean success) {
        if (success) {
            update.syncState = 2;
            UpdatesManager.getManager().save(update);
        }
    }
}
