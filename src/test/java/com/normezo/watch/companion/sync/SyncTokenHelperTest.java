/*
 * Tests when SyncTokenHelper.syncTokenToWatch sends the token message to the watch and what it
 * then records as the last sync time. setUp starts the local cloud and FakeWatch through SyncKit,
 * connects a Transporter and idles FakeWatch, so the connection has settled before any test sends.
 */
package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.normezo.cloud.LocalCloud;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncTokenHelperTest {
    private static final String TOKEN = "com.normezo.watch.companion.transport.SyncTokenMessage";
    private static final long HOUR = 3600 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalCloud cloud;
    private Transporter transporter;

    @Before
    public void setUp() throws Exception {
        cloud = SyncKit.start(app);
        transporter = Transporter.get(app, "com.normezo.watch.companion");
        transporter.connectTransportService();
        FakeWatch.idle();
    }

    @After
    public void tearDown() {
        cloud.stop();
        FakeWatch.reset();
    }

    @Test
    public void forcedSyncSendsTokenMessageAndRecordsTime() {
        // A current sync time is stored first, so only the force flag can explain the send.
        Box.putTokenSyncTime(System.currentTimeMillis());
        long before = System.currentTimeMillis();
        SyncTokenHelper.syncTokenToWatch(app, transporter, true);

        assertTrue(SyncKit.awaitSent(TOKEN, 1).getData().getBoolean("force"));
        // Polled, since the time is recorded asynchronously after the send.
        assertTrue(SyncKit.await(() -> Box.getLastTokenSyncTime() >= before));
    }

    @Test
    public void unforcedSyncOnlyWhenDueAndFailedSendRecordsZero() {
        // Eleven hours since the last sync is not yet due, so nothing goes out; thirteen hours is
        // due, and that message carries force false.
        Box.putTokenSyncTime(System.currentTimeMillis() - 11 * HOUR);
        SyncTokenHelper.syncTokenToWatch(app, transporter, false);
        // Idling runs pending work first, so the empty sent list means no send rather than one
        // still queued.
        FakeWatch.idle();
        assertTrue(FakeWatch.sent().isEmpty());

        Box.putTokenSyncTime(System.currentTimeMillis() - 13 * HOUR);
        SyncTokenHelper.syncTokenToWatch(app, transporter, false);
        assertFalse(SyncKit.awaitSent(TOKEN, 1).getData().getBoolean("force"));

        // Without a transporter the send fails, and the stored time of 5 must become 0 instead of
        // keeping its old value.
        Box.putTokenSyncTime(5);
        SyncTokenHelper.syncTokenToWatch(app, null, true);
        assertTrue(SyncKit.await(() -> Box.getLastTokenSyncTime() == 0));
    }
}
