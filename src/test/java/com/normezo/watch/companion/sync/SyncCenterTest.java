/*
 * Drives SyncCenter through its watch and cloud steps using SyncKit's local cloud and the fake
 * watch, and records each listener call as type:state. Health and sport, types 2 and 1, are
 * requested from the watch, stored, posted to the cloud and flagged as synced. A run without a
 * watch only pushes rows already stored. The info steps, 0x30, send user info, time, config and
 * token and restart weather. setUp starts the cloud, zeroes the last sync time and attaches the
 * listener; runs that wait on the watch go through startInBackground so the test thread can
 * answer.
 */
package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.activeandroid.query.Select;
import com.normezo.cloud.LocalCloud;
import com.normezo.watch.companion.weather.WeatherManager;
import com.normezo.watch.companion.weather.WeatherService;
import com.normezo.watch.dataflow.model.DataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthHRDataItem;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncCenterTest {
    private static final String REQUEST = SyncSportHealthHelper.CHANNEL + ".Sync";
    /**
     * The listener reports the whole run under this type, after the calls for each step.
     */
    private static final int ALL = Integer.MAX_VALUE;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    /**
     * A one-slot array lets the background thread's lambda store the result of start().
     */
    private final boolean[] result = new boolean[1];
    private LocalCloud cloud;
    private SyncCenter center;
    private Thread run;

    @Before
    public void setUp() throws Exception {
        cloud = SyncKit.start(app);
        // Zeroed so that a recorded sync time shows up as a positive value.
        Box.putSyncCenterTime(0);
        center = SyncCenter.getCenter(app).listen((type, state, description) -> heard.add(type + ":" + state));
    }

    @After
    public void tearDown() {
        cloud.stop();
        FakeWatch.reset();
    }

    private void startInBackground(int types) {
        run = new Thread(() -> result[0] = center.types(types).start());
        run.start();
    }

    /**
     * Waits for the background run to end, then idles the watch so its last sends are delivered.
     */
    private void awaitRun() {
        assertTrue(SyncKit.await(() -> !run.isAlive()));
        FakeWatch.idle();
    }

    private static DataBundle rows(String key, String json) {
        DataBundle data = new DataBundle();
        data.putString(key, json);
        return data;
    }

    @Test
    public void watchDataIsStoredSentToCloudAndSyncTimeRecorded() {
        SyncKit.bindWatch(app, true);
        // Types 3 selects bits 2 and 1. Health, type 2, is requested first, and sport, type 1,
        // only after health has been answered.
        startInBackground(3);
        TransportDataItem health = SyncKit.awaitSent(REQUEST, 1);
        assertEquals(2, health.getData().getInt("type"));
        DataBundle healthRows = rows("health", "[{\"date\":\"2024-05-01\",\"summary\":\"{}\"}]");
        // Health is answered with one day row and one heart-rate row whose timezone is 8.
        healthRows.putString("heart_rate", "[{\"heartRate\":71,\"timestamp\":1714521600,\"timezone\":8}]");
        SyncKit.answer(health, healthRows);
        TransportDataItem sport = SyncKit.awaitSent(REQUEST, 2);
        assertEquals(1, sport.getData().getInt("type"));
        SyncKit.answer(sport, rows("sport_summary", "[{\"trackid\":7,\"source\":\"watch\",\"type\":1,\"dis\":5200.0,"
                + "\"calorie\":310.0,\"avg_heart_rate\":142.0,\"avg_frequency\":88.0}]"));
        awaitRun();

        assertTrue(result[0]);
        // Each type reports 1 when it starts and -1 when it succeeds, and the run ends with -1
        // under ALL.
        assertEquals(List.of("2:1", "2:-1", "1:1", "1:-1", ALL + ":-1"), heard);
        HealthDataItem day = new Select().from(HealthDataItem.class).executeSingle();
        assertEquals(FakeWatch.DID, day.getDId());
        // Stored rows carry the watch's DID and end flagged SYNCED_CLOUD once they are posted.
        assertEquals(DataItem.SYNCED_CLOUD, day.getSynced());
        assertTrue(cloud.get("/cn/v1/data/health").contains("2024-05-01"));
        assertEquals(8, new Select().from(HealthHRDataItem.class).<HealthHRDataItem>executeSingle().getTimezone());
        SportSummary summary = new Select().from(SportSummary.class).executeSingle();
        assertEquals(DataItem.SYNCED_CLOUD, summary.getSynced());
        assertEquals(5200, summary.getDis());
        String posted = cloud.get("/cn/v1/data/sport/summary");
        // Every field of the sport summary row reaches the cloud body as a number.
        for (String value : new String[]{"\"trackid\":7", "\"dis\":5200.0", "\"calorie\":310.0", "\"avg_heart_rate\":142.0", "\"avg_frequency\":88.0"}) {
            assertTrue(posted, posted.contains(value));
        }
        assertTrue(Box.getLastSyncCenterTime() > 0);
    }

    @Test
    public void silentWatchFailsSportAndRecordsNoTime() {
        SyncKit.bindWatch(app, true);
        startInBackground(3);
        // Sport is never answered, so it ends with -2, the fail mask is 1 (sport's bit), and the
        // run ends with -2 without recording a sync time.
        SyncKit.answer(SyncKit.awaitSent(REQUEST, 1), rows("health", "[]"));
        awaitRun();

        assertEquals(1, center.getLastSyncFailTypes());
        assertEquals(List.of("2:1", "2:-1", "1:1", "1:-2", ALL + ":-2"), heard);
        assertEquals(0, Box.getLastSyncCenterTime());
    }

    @Test
    public void withoutConnectedWatchOnlyCloudStepsRunSilently() {
        SyncKit.bindWatch(app, false);
        // These rows are stored before the run, with no watch bound.
        new HealthDataItem("2024-05-02").save();
        SportSummary run = new SportSummary();
        run.setTrackid(8);
        run.save();
        // start still returns true and reports nothing to the listener, although both watch steps
        // count as failed, giving mask 3.
        assertTrue(center.types(3).start());
        FakeWatch.idle();

        assertTrue(heard.isEmpty());
        assertEquals(3, center.getLastSyncFailTypes());
        assertTrue(cloud.get("/cn/v1/data/health").contains("2024-05-02"));
        assertTrue(cloud.get("/cn/v1/data/sport/summary").contains("\"trackid\":8"));
        assertTrue(FakeWatch.sent().isEmpty());
        // A second run finds every row already in the cloud and posts nothing.
        cloud.put("/cn/v1/data/health", "kept");
        cloud.put("/cn/v1/data/sport/summary", "kept");
        assertTrue(center.types(3).start());
        // Both endpoints keep the placeholder, which shows that no row was posted again.
        assertEquals("kept", cloud.get("/cn/v1/data/health"));
        assertEquals("kept", cloud.get("/cn/v1/data/sport/summary"));
    }

    @Test
    public void watchInfoSendsUserInfoTimeConfigAndTokenAndWeatherRestarts() {
        SyncKit.bindWatch(app, true);
        Transporter transporter = Transporter.get(app, "com.normezo.watch.companion");
        transporter.connectTransportService();
        FakeWatch.idle();
        WeatherManager.getManager(app).save("{\"temp\":20,\"alert\":\"storm\"}");
        // 0x30 selects the two info steps, and here start runs on the test thread.
        assertTrue(center.transporter(transporter).types(0x30).start());

        for (String action : new String[]{"SyncUserInfo", "SyncSystemTime", "SyncConfig", "SyncTokenMessage"}) {
            assertNotNull(action, SyncKit.awaitSent("com.normezo.watch.companion.transport." + action, 1));
        }
        // The stored weather info is cleared while the alert is kept, and WeatherService is
        // started again.
        assertNull(Box.getBox(app, "Weather").getString("WeatherInfo"));
        assertEquals("storm", Box.getBox(app, "Weather").getString("WeatherAlert"));
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> WeatherService.class.getName().equals(i.getComponent().getClassName())));
        // For these steps, only the whole-run success reaches the listener.
        assertEquals(List.of(ALL + ":-1"), heard);
    }
}
