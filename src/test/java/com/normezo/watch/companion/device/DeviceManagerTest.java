/*
 * Takes DeviceManager through saving, restarting, lookup, activation and removal, plus per-device
 * feature flags in FeatureConfigManager. restart() clears the static instance field by reflection,
 * so the next getManager builds a new manager from what was stored, which is how the test shows
 * that state persists. Feature support saved for a device is visible only after load, and only for
 * that device.
 */
package com.normezo.watch.companion.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.normezo.watch.companion.device.config.FeatureConfigManager;
import com.normezo.watch.util.Box;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private static final String OLD = "AA:BB:CC:DD:EE:01";
    private static final String NEW = "AA:BB:CC:DD:EE:02";

    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh manager, as after a restart: it loads what the last one stored. */
    private DeviceManager restart() throws Exception {
        // Setting the static field to null forces getManager to construct and load a new instance.
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DeviceManager.getManager(app);
    }

    private static Device device(String address, long boundAt, String cpuId, String model) {
        Device device = new Device(address, boundAt);
        device.setCpuId(cpuId);
        device.info().setNormezoModel(model);
        return device;
    }

    @Test
    public void registryStoresFindsActivatesAndRemovesDevices() throws Exception {
        // Box must be ready before the manager loads or stores devices.
        Box.initDefault(app);
        DeviceManager manager = restart();
        manager.clear();
        Device everest = device(OLD, 100L, "cpu-1", DeviceUtil.MODEL_EVEREST);
        // A plain save does not put the device in the registry; only save(device, true) does, so
        // the count is still 0.
        manager.save(everest);
        assertEquals(0, manager.getAllCount());
        manager.save(everest, true);
        manager.save(device(NEW, 200L, "cpu-2", DeviceUtil.MODEL_QOGIR), true);
        // Marked connected before the restart; afterwards neither device reports connected, so
        // connection state is not restored.
        manager.connected(OLD);

        manager = restart();
        List<Device> all = manager.getAll();
        // NEW, saved last and bound at 200, is listed first and is the current, active device.
        assertEquals(NEW, all.get(0).address());
        assertEquals(OLD, all.get(1).address());
        assertFalse(all.get(0).isConnected() || all.get(1).isConnected());
        Device current = manager.getCurrentDevice();
        assertSame(all.get(0), current);
        assertTrue(current.isActive());
        assertFalse(all.get(1).isActive());
        assertSame(all.get(1), manager.find(OLD));
        assertSame(all.get(1), manager.findByDeviceId("cpu-1"));
        assertSame(all.get(0), manager.findByModel(DeviceUtil.MODEL_QOGIR));
        // Lookup by data source matches the model in the host without regard to case; a host with
        // no known model finds nothing.
        assertSame(all.get(1), manager.findDeviceByDataSource("run.watch.everest.normezo.com"));
        assertSame(all.get(0), manager.findDeviceByDataSource("RUN.WATCH.QOGIR.NORMEZO.COM"));
        assertNull(manager.findDeviceByDataSource("run.watch.normezo.com"));

        FeatureConfigManager features = FeatureConfigManager.getManager();
        features.clear();
        features.save(current, new JSONObject().put("support",
                new JSONArray().put(DeviceUtil.FEATURE_NEW_SPORT_HEALTH_CHANNEL)));
        // A saved feature list has no effect until load() reads it for the device.
        assertFalse(DeviceUtil.isRomSupportNewSportHealthChannel(app));
        features.load(current);
        assertTrue(DeviceUtil.isRomSupportNewSportHealthChannel(app));
        assertFalse(features.support(current, "other"));
        // Support is per device: the other device does not get NEW's feature.
        assertFalse(features.support(all.get(1), DeviceUtil.FEATURE_NEW_SPORT_HEALTH_CHANNEL));

        manager.active(all.get(1));
        assertSame(all.get(1), manager.getCurrentDevice());
        // Removing the current device leaves none current until the restart, which makes the
        // remaining device current again.
        manager.remove(all.get(1));
        assertNull(manager.getCurrentDevice());
        manager = restart();
        assertEquals(1, manager.getAllCount());
        assertEquals(NEW, manager.getCurrentDevice().address());
        manager.clear();
        assertEquals(0, restart().getAllCount());
    }
}
