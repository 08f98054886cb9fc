/*
 * Checks the assistant exchange after the app's own init has set it up. A watch request for pinned
 * updates is answered with only the stored PIN updates, and an unknown request gets no answer. It
 * reuses AssistantPipelineTest's startApp, await and sent helpers.
 */
package com.normezo.watch.companion.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.normezo.assistant.model.UpdatesManager;
import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.model.bean.UpdateType;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.transport.TransportDataItem;

import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.normezo.watch.companion.service.AssistantPipelineTest.await;
import static com.normezo.watch.companion.service.AssistantPipelineTest.sent;

/**
 * The watch asking for stored updates, through the exchange the app's init sets up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionApplication.class)
public class AssistantExchangeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the type of each UpdateRefreshEvent; a copy-on-write list lets await read it while
     * items are appended.
     */
    private final List<Integer> refreshed = new CopyOnWriteArrayList<>();
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Before
    public void setUp() throws Exception {
        AssistantPipelineTest.startApp(app, refreshed, subscriptions);
    }

    @After
    public void tearDown() {
        // Disposing stops the bus subscription that feeds refreshed before the next test starts.
        subscriptions.dispose();
        FakeWatch.reset();
    }

    @Test
    public void watchAskingForPinsGetsStoredOnesAndSuccessPostsRefresh() throws Exception {
        // One PIN and one SMS update are stored, so the answer shows whether updates are filtered
        // by type.
        UpdatesManager.getManager().save(new Update(UpdateType.PIN, "pin", "at 5", 5L));
        UpdatesManager.getManager().save(new Update(UpdateType.SMS, "+1", "sms", 6L));

        FakeWatch.send("com.normezo.assistant", "com.normezo.assistant.Pin", new DataBundle());
        FakeWatch.send("com.normezo.assistant", "com.normezo.assistant.Unknown", new DataBundle());

        // Replies use the request's action, so filtering on that action finds the single answer.
        List<TransportDataItem> sent = sent("com.normezo.assistant.Pin");
        assertEquals(1, sent.size());
        assertTrue(sent("com.normezo.assistant.Unknown").isEmpty());
        // The updates string is a JSON array holding only the PIN, whose content is "at 5".
        JSONArray pins = new JSONArray(sent.get(0).getData().getString("updates"));
        assertEquals(1, pins.length());
        assertEquals("at 5", pins.getJSONObject(0).getString("content"));
        // After the successful answer, a refresh of type 0 is posted on the bus.
        await(() -> refreshed.contains(0));
    }
}
