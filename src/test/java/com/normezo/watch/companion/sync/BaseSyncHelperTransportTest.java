/*
 * Checks how BaseSyncHelper connects to the transport. An item the watch sends on the companion
 * channel reaches the helper's onDataReceived. An exception thrown by onStart during startAsync
 * still reaches the caller's callback as false.
 */
package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.transport.Transporter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseSyncHelperTransportTest {

    /**
     * Records each received item as action=value of its key entry, and its start always succeeds.
     */
    static class Probe extends BaseSyncHelper {
        final List<String> received = new ArrayList<>();

        @Override
        protected boolean onStart() {
            return true;
        }

        @Override
        protected void onDataReceived(String action, DataBundle data) {
            received.add(action + "=" + data.getString("key"));
        }
    }

    /**
     * Throws from onStart to check how a failed start is reported.
     */
    static class Failing extends BaseSyncHelper {
        @Override
        protected boolean onStart() {
            throw new IllegalStateException("no data");
        }
    }

    @After
    public void tearDown() {
        FakeWatch.reset();
    }

    @Test
    public void itemFromWatchReachesHelperAsActionAndData() {
        Application app = RuntimeEnvironment.getApplication();
        FakeWatch.connect(app);
        // The transporter is connected and the watch idled before the helper is made from it, so
        // the helper is already listening when the item arrives.
        Transporter transporter = Transporter.get(app, "com.normezo.watch.companion");
        transporter.connectTransportService();
        FakeWatch.idle();
        Probe probe = (Probe) BaseSyncHelper.getOrCreateHelper(app, transporter, Probe.class);

        DataBundle data = new DataBundle();
        data.putString("key", "value");
        FakeWatch.send("com.normezo.watch.companion", "sync", data);

        assertEquals(List.of("sync=value"), probe.received);
    }

    @Test
    public void failedAsyncStartStillReportsFalseToItsCaller() {
        List<Boolean> results = new ArrayList<>();
        // No transporter is given here; the failure comes only from onStart.
        BaseSyncHelper.getOrCreateHelper(RuntimeEnvironment.getApplication(), null, Failing.class).startAsync(results::add);

        // Waits until the callback has delivered its single result.
        assertTrue(SyncKit.await(() -> !results.isEmpty()));
        assertEquals(List.of(false), results);
    }
}
