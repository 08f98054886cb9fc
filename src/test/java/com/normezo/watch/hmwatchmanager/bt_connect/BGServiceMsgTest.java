/*
 * Tests how BGService_msg handles what the watch sends on its channel: watch-face replies under
 * the wall action, and storage status. setUp clears the Box stores and the DeviceManager
 * singleton, saves one device with cpu id cpu-1 as current, connects FakeWatch, creates the
 * service and subscribes to RxBus, so each test starts with one device and no events. Faces are
 * kept as WatchFace rows keyed by DeviceId, and the selected face in the WatchFace box under
 * Selected_ plus the cpu id, as package and service joined by a slash.
 */
package com.normezo.watch.hmwatchmanager.bt_connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.WatchFaceArrivingEvent;
import com.normezo.watch.companion.watchface.WatchFace;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class BGServiceMsgTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();
    private Disposable subscription;
    private DeviceManager devices;
    private Device device;

    @Before
    public void setUp() throws Exception {
        Box.initDefault(app);
        Box.get().clear();
        Box.getBox(app, "WatchFace").clear();
        ActiveAndroid.initialize(app);
        // Dropping the singleton makes getManager build a new manager for this test's app and
        // database.
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        devices = DeviceManager.getManager(app);
        devices.clear();
        device = new Device(FakeWatch.ADDRESS, 1L);
        device.setCpuId("cpu-1");
        devices.save(device, true);
        devices.active(device);
        FakeWatch.connect(app);
        // Only create is run; FakeWatch.idle then runs pending work before any test sends.
        Robolectric.buildService(BGService_msg.class).create();
        FakeWatch.idle();
        subscription = RxBus.get().toObservable().subscribe(events::add);
    }

    @After
    public void tearDown() {
        subscription.dispose();
        FakeWatch.reset();
    }

    /**
     * A wall message whose cmd names the reply kind; each test adds the fields that kind needs.
     */
    private static DataBundle wall(String cmd) {
        DataBundle data = new DataBundle();
        data.putString("cmd", cmd);
        return data;
    }

    /**
     * Delivers data as if the watch had sent it on the service's channel under the wall action.
     */
    private static void watchSends(DataBundle data) {
        FakeWatch.send(BGService_msg.CHANNEL, ArrivedDataUnpackingManager.ACTION_WALL_RECEIVER, data);
    }

    /**
     * Faces stored for cpu-1, ordered by package name so indexes are stable.
     */
    private static List<WatchFace> faces() {
        return new Select().from(WatchFace.class).where("DeviceId = ?", "cpu-1").orderBy("PackageName").execute();
    }

    /**
     * Stores a face for cpu-1 with pkg as package and label and pkg plus .Svc as service.
     */
    private static void store(String pkg) {
        WatchFace face = new WatchFace(pkg, pkg + ".Svc", pkg, new byte[]{1});
        face.setDeviceId("cpu-1");
        face.save();
    }

    /**
     * The selected face recorded for cpu-1, or null if none.
     */
    private String selected() {
        return Box.getBox(app, "WatchFace").getString("Selected_cpu-1");
    }

    @Test
    public void faceListFromWatchReplacesStoredFacesAndKeepsSelected() {
        store("stale");
        Box.putUserSavedWatchFaceSynced(true);
        DataBundle data = wall("query_reply");
        data.putInt("ncount", 3);
        for (int i = 0; i < 3; i++) {
            data.putString("packagename" + i, "p" + i);
            data.putString("servicename" + i, "p" + i + ".Svc");
            data.putString("title" + i, "Face " + i);
            // Face 2 gets no icon bytes.
            if (i != 2) {
                data.putByteArray("icon_bytes" + i, new byte[]{(byte) i});
            }
        }
        data.putString("selectedpackagename", "p1");
        data.putString("selectedservicename", "p1.Svc");

        watchSends(data);

        List<WatchFace> faces = faces();
        // Only p0 and p1 remain: the stale row is replaced by the list, and p2, lacking an icon,
        // is left out.
        assertEquals(2, faces.size());
        assertEquals("p0", faces.get(0).packageName);
        assertEquals("Face 1", faces.get(1).label);
        assertEquals("p1/p1.Svc", selected());
        // The list posts a WatchFaceArrivingEvent on RxBus.
        assertTrue(events.get(0) instanceof WatchFaceArrivingEvent);
    }

    @Test
    public void storageStatusFromWatchUpdatesCurrentDevice() throws Exception {
        DataBundle data = new DataBundle();
        data.putLong("avaliable", 300L);
        data.putLong("total", 4000L);

        FakeWatch.send(BGService_msg.CHANNEL, ArrivedDataUnpackingManager.ACTION_STORAGE_STATUS_SEND, data);

        // A new manager reads the device back from storage, so the values must have been saved,
        // not only held in memory.
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Device stored = DeviceManager.getManager(app).getCurrentDevice();
        assertEquals(300L, stored.info().storageAvailable());
        assertEquals(4000L, stored.info().storageTotal());
    }

    @Test
    public void addRemoveFixChangeOneFace_setReplyRecordsSelectedOnlyFromUserOrSyncedSave() {
        store("a");
        DataBundle add = wall("query_reply_add");
        add.putString("packagename", "b");
        add.putString("servicename", "b.Svc");
        add.putString("title", "B");
        add.putByteArray("icon_bytes", new byte[]{2});
        add.putBoolean("hasSlpt", true);
        watchSends(add);
        // The same package and service again with another title leaves the first row unchanged.
        add.putString("title", "B again");
        watchSends(add);
        assertEquals(2, faces().size());
        assertTrue(faces().get(1).hasSlpt);
        assertEquals("B", faces().get(1).label);

        DataBundle fix = wall("query_reply_fix");
        fix.putString("packagename", "a");
        fix.putString("servicename", "a.Svc");
        fix.putString("label", "A2");
        fix.putBoolean("hasSlpt", true);
        // A fix message updates label and hasSlpt of the stored face matched by package and
        // service.
        watchSends(fix);
        assertEquals("A2", faces().get(0).label);
        assertTrue(faces().get(0).hasSlpt);

        DataBundle remove = wall("query_reply_remove");
        remove.putString("packagename", "b");
        remove.putString("servicename", "b.Svc");
        watchSends(remove);
        assertEquals(1, faces().size());
        // The four messages so far post three events in all.
        assertEquals(3, events.size());

        DataBundle set = wall("set_reply");
        set.putBoolean("iret", true);
        set.putString("packagename", "a");
        set.putString("servicename", "a.Svc");
        // A successful set reply without fromuser records no selection.
        watchSends(set);
        assertNull(selected());
        set.putBoolean("fromuser", true);
        // With fromuser true it records a/a.Svc and marks the user's saved face synced.
        watchSends(set);
        assertEquals("a/a.Svc", selected());
        assertTrue(Box.getUserSavedWatchFaceSynced());
    }

    @Test
    public void nothingChangesWhileBindingOrWithoutCurrentDeviceOrItsId() {
        store("a");
        DataBundle list = wall("query_reply");
        list.putInt("ncount", 0);

        // A binding state of 1 keeps the empty list from clearing the stored face.
        Box.putBindingState(1);
        watchSends(list);
        assertEquals(1, faces().size());

        Box.putBindingState(0);
        // With binding back at 0, an empty cpu id on the current device still blocks the change.
        device.setCpuId("");
        watchSends(list);
        assertEquals(1, faces().size());

        // With no device at all, neither the list nor the storage status changes anything, no
        // device is created and no event is posted.
        devices.clear();
        watchSends(list);
        DataBundle storage = new DataBundle();
        storage.putLong("total", 4000L);
        FakeWatch.send(BGService_msg.CHANNEL, ArrivedDataUnpackingManager.ACTION_STORAGE_STATUS_SEND, storage);
        assertEquals(1, faces().size());
        assertEquals(0, devices.getAllCount());
        assertTrue(events.isEmpty());
    }
}
