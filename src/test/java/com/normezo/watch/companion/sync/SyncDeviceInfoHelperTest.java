/*
 * Checks, under Robolectric with the local cloud and FakeWatch, that starting the device-info sync
 * for a bound watch whose info is empty sends one request, and that the watch's answer fills the
 * device info and the feature support list. SyncKit.start must run first, since it resets the
 * shared singletons and connects the watch that bindWatch then registers as the current device.
 */
package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.normezo.cloud.LocalCloud;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.companion.device.config.FeatureConfigManager;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.FakeWatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncDeviceInfoHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalCloud cloud;

    @After
    public void tearDown() {
        // Stops the cloud the test started and resets FakeWatch's recorded traffic, so later tests
        // begin with nothing sent.
        cloud.stop();
        FakeWatch.reset();
    }

    @Test
    public void emptyInfoIsFilledFromWatchAndFeaturesAnswerSupport() throws Exception {
        cloud = SyncKit.start(app);
        // Passing true also marks the address connected, so the helper has a live current device
        // to ask.
        Device device = SyncKit.bindWatch(app, true);
        assertTrue(DeviceUtil.hasEmptyInfo(device));
        SyncDeviceInfoHelper.getHelper(app).startAsync();

        DataBundle info = new DataBundle();
        info.putString("modelNumber", "A1971");
        info.putString("buildNumber", "2.1.0");
        info.putString("normezoModel", DeviceUtil.MODEL_EVEREST);
        info.putInt("batteryLevel", 80);
        info.putStringArray("support", new String[]{"weather"});
        // Waits for the first item the helper sent under its action and replies on that action
        // with the .Result suffix, as SyncKit.answer builds it.
        SyncKit.answer(SyncKit.awaitSent(SyncDeviceInfoHelper.ACTION, 1), info);
        // Polled, because the answer is handled asynchronously; nfc stays unsupported afterwards
        // since only weather was listed.
        assertTrue(SyncKit.await(() -> FeatureConfigManager.getManager().support(app, "weather")));

        assertFalse(DeviceUtil.hasEmptyInfo(device));
        assertTrue(DeviceUtil.isModelEverest(device));
        assertEquals(80, device.info().batteryLevel());
        assertFalse(FeatureConfigManager.getManager().support(app, "nfc"));
    }
}
