/*
 * Tests AGpsSyncService against a LocalCloud started by SyncKit. Without a bound watch no alarm is
 * scheduled; with one, an hourly repeating alarm is set. A sync sends the cloud's bytes to the
 * watch and stops once answered, a second start stops at once while the data is alive, and
 * cancelSync removes the alarm even after its cached intent is lost. tearDown stops the cloud and
 * resets FakeWatch.
 */
package com.normezo.watch.companion.agps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.normezo.cloud.LocalCloud;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.sync.SyncKit;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.transport.TransportDataItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AGpsSyncServiceTest {
    /**
     * Action of the data message, built from the helper's channel plus ".AGpsData".
     */
    private static final String DATA = AGpsSyncHelper.CHANNEL + ".AGpsData";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalCloud cloud;

    @After
    public void tearDown() {
        cloud.stop();
        FakeWatch.reset();
    }

    @Test
    public void hourlyAlarmWithBoundWatchSyncsWhenDueAndStops() throws Exception {
        cloud = SyncKit.start(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // With no stored devices there is no bound watch, so the first scheduleSync must schedule
        // nothing.
        DeviceManager.getManager(app).clear();
        AGpsSyncService.scheduleSync(app, "test");
        assertEquals(0, alarms.getScheduledAlarms().size());

        SyncKit.bindWatch(app, true);
        AGpsSyncService.scheduleSync(app, "test");
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms.getNextScheduledAlarm().getIntervalMs());

        cloud.put("/cn/v1/agps", new byte[]{1, 2, 3});
        // flags 0 and start id 1. The service then fetches "/cn/v1/agps" and sends its bytes as
        // the "Data" entry.
        AGpsSyncService service = Robolectric.buildService(AGpsSyncService.class).create().startCommand(0, 1).get();
        TransportDataItem sent = SyncKit.awaitSent(DATA, 1);
        assertArrayEquals(new byte[]{1, 2, 3}, sent.getData().getByteArray("Data"));
        // Answering the sent item with an empty bundle is what lets the service stop itself. await
        // polls for that.
        SyncKit.answer(sent, new DataBundle());
        assertTrue(SyncKit.await(() -> shadowOf(service).isStoppedBySelf()));
        assertFalse(AGpsSyncHelper.needSync());

        // The data is alive now: a new start stops at once and sends nothing.
        AGpsSyncService again = Robolectric.buildService(AGpsSyncService.class).create().startCommand(0, 2).get();
        assertTrue(shadowOf(again).isStoppedBySelf());
        // Still one item in total: only the first sync's send.
        assertEquals(1, FakeWatch.sent().size());

        AGpsSyncService.cancelSync(app);
        assertEquals(0, alarms.getScheduledAlarms().size());

        // The process restarts after scheduling: the alarm is still found and cancelled.
        AGpsSyncService.scheduleSync(app, "test");
        // Only the static cached intent is cleared. The shadow AlarmManager still holds the alarm,
        // so a count of zero afterwards shows cancelSync found it without the cache.
        ReflectionHelpers.setStaticField(AGpsSyncService.class, "scheduledSyncIntent", null);
        AGpsSyncService.cancelSync(app);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
