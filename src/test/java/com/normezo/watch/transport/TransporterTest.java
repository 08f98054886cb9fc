/*
 * Tests the round trip between a Transporter and the watch through DataTransportService, with
 * FakeWatch on the watch side. A send should reach the watch under the transporter's channel as
 * its package name and report result code 0. Items from the watch should reach listeners of the
 * named channel, or of every channel when no channel is named. Sends should report code 1 when no
 * service is bound, or when the service has no transactor.
 */
package com.normezo.watch.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TransporterTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // FakeWatch holds static service and adapter state, and this clears it between tests.
        FakeWatch.reset();
    }

    /**
     * Binds and idles so the binding has completed before the caller adds listeners or sends. It
     * relies on FakeWatch.connect having registered the service for binding.
     */
    private Transporter connected(String channel) {
        Transporter transporter = Transporter.get(app, channel);
        transporter.connectTransportService();
        FakeWatch.idle();
        return transporter;
    }

    @Test
    public void sendReachesWatchAndResultComesBack_itemFromWatchReachesListener() {
        FakeWatch.connect(app);
        Transporter transporter = connected("com.normezo.watch.settings");
        List<TransportDataItem> received = new ArrayList<>();
        transporter.addDataListener(received::add);
        List<DataTransportResult> results = new ArrayList<>();
        DataBundle bundle = new DataBundle();
        bundle.putBoolean("force", true);

        // send returns true once the item is handed to the service. The callback receives the
        // outcome later.
        assertTrue(transporter.send("com.normezo.watch.settings.I_AM_HERE", bundle, results::add));
        FakeWatch.idle();

        // sent() drains the service thread first, so the item is present here.
        TransportDataItem sent = FakeWatch.sent().get(0);
        assertEquals("com.normezo.watch.settings", sent.getPackageName());
        assertEquals("com.normezo.watch.settings.I_AM_HERE", sent.getAction());
        assertTrue(sent.getData().getBoolean("force"));
        assertEquals(1, results.size());
        // Exactly one callback arrives, and code 0 means the watch took the item.
        assertEquals(0, results.get(0).getResultCode());

        FakeWatch.send("com.normezo.watch.settings", "com.normezo.watch.settings.SHOW_ME_WHERE_ARE_YOU", new DataBundle());
        assertEquals(1, received.size());
        assertEquals("com.normezo.watch.settings.SHOW_ME_WHERE_ARE_YOU", received.get(0).getAction());
    }

    @Test
    public void itemFromWatchGoesToNamedPackageOnly_orToAllWhenItNamesNone() {
        FakeWatch.connect(app);
        List<String> settings = new ArrayList<>();
        List<String> ubc = new ArrayList<>();
        // The listener is held in a variable so that the same instance can be removed later.
        Transporter.DataListener ubcListener = item -> ubc.add(item.getAction());
        connected("com.normezo.watch.settings").addDataListener(item -> settings.add(item.getAction()));
        connected("com.normezo.watch.wearubc").addDataListener(ubcListener);

        FakeWatch.send("com.normezo.watch.settings", "named", new DataBundle());
        FakeWatch.send(null, "unnamed", new DataBundle());
        // This expects get to return the same Transporter for the same app and channel. Otherwise
        // the removal would not stop delivery to ubc.
        Transporter.get(app, "com.normezo.watch.wearubc").removeDataListener(ubcListener);
        FakeWatch.send(null, "after-remove", new DataBundle());

        // Trace: "named" reaches only settings, and "unnamed" reaches both. "after-remove" reaches
        // only settings, because ubc's listener is gone.
        assertEquals(List.of("named", "unnamed", "after-remove"), settings);
        assertEquals(List.of("unnamed"), ubc);
    }

    @Test
    public void sendFails_withoutServiceOrTransactor() throws InterruptedException {
        List<DataTransportResult> results = new CopyOnWriteArrayList<>();
        Transporter transporter = Transporter.get(app, "com.normezo.watch.settings");
        // With no service bound, send fails at once and reports code 1 synchronously.
        assertFalse(transporter.send("unbound", new DataBundle(), results::add));
        assertEquals(1, results.get(0).getResultCode());

        // The service runs, but no watch has started a transactor.
        ServiceController<DataTransportService> service = Robolectric.buildService(DataTransportService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DataTransportService.class), service.get().onBind(null));
        transporter.connectTransportService();
        shadowOf(Looper.getMainLooper()).idle();
        results.clear();
        // The send is accepted, but its failure is reported from another thread. That is why the
        // list is a CopyOnWriteArrayList and why the loop polls up to 200 times 10 ms.
        assertTrue(transporter.send("no-transactor", new DataBundle(), results::add));
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // FakeWatch.reset does not know this service, so the test destroys it itself.
        service.destroy();
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).getResultCode());
    }
}
