/*
 * Runs SyncCenter's assistant step, type 8, against a fake watch that lists only SMS. Pending
 * updates the watch supports are sent and moved to state 2, while the others stay in state 1.
 * Without a connected watch the step reports failure and the stored states do not change.
 */
package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.normezo.assistant.dataexchange.WatchExchange;
import com.normezo.assistant.model.UpdatesManager;
import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.model.bean.UpdateType;
import com.normezo.watch.companion.service.AssistantPipelineTest;
import com.normezo.watch.transport.FakeWatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.normezo.watch.companion.device.DeviceManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * SyncCenter's assistant step (type 8).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncAssistantHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FakeWatch.reset();
    }

    /**
     * Saves a new update titled t<time> with content c<time>; the tests show that new updates
     * start in state 1.
     */
    private static Update pending(UpdateType type, long time) {
        Update update = new Update(type, "t" + time, "c" + time, time);
        UpdatesManager.getManager().save(update);
        return update;
    }

    @Test
    public void pendingUpdatesTheWatchShowsAreSentAndMarked() throws Exception {
        AssistantPipelineTest.setUpWatch(app, "sms");
        FakeWatch.connect(app);
        // The exchange is set up with a callback that ignores results, because the test checks the
        // stored states instead.
        WatchExchange.init(app, (action, result) -> {
        });
        FakeWatch.idle();
        pending(UpdateType.SMS, 1L);
        pending(UpdateType.SMS, 2L);
        pending(UpdateType.ALARM, 3L);

        DeviceManager manager = DeviceManager.getManager(app);
        // Marks the watch connected and its channel up for the current device's CPU id before the
        // sync starts.
        manager.connected(FakeWatch.ADDRESS);
        manager.channelChanged(manager.getCurrentDevice().getCpuId(), true);

        AtomicReference<Boolean> success = new AtomicReference<>();
        SyncCenter center = SyncCenter.getCenter(app).types(8);
        // start() runs on its own thread while await keeps idling the fake watch on the test
        // thread.
        new Thread(() -> success.set(center.start())).start();
        AssistantPipelineTest.await(() -> success.get() != null);

        assertEquals(Boolean.TRUE, success.get());
        assertEquals(0, center.getLastSyncFailTypes());
        // Only the two SMS updates are sent; the alarm remains as the single pending update.
        assertEquals(2, FakeWatch.sent().size());
        assertEquals(2, UpdatesManager.getManager().getUpdatesInState(2).size());
        List<Update> left = UpdatesManager.getManager().getUpdatesInState(1);
        assertEquals(UpdateType.ALARM.id, left.get(0).type);
    }

    @Test
    public void withNoWatchTheUpdateStaysPendingAndTheSyncFails() throws Exception {
        AssistantPipelineTest.setUpWatch(app, "sms");
        // FakeWatch.connect is not called here, so the step has no watch to send to.
        WatchExchange.init(app, (action, result) -> {
        });
        pending(UpdateType.SMS, 1L);

        assertFalse(SyncAssistantHelper.get(app).start());
        assertEquals(1, UpdatesManager.getManager().getUpdatesInState(1).size());
    }
}
