/*
 * Tests SyncUserSettingsHelper's sync of a JSON settings object: each key is kept in the
 * User-Settings box, posted to the cloud path, removed from the User-Settings-Unsynced box once
 * the post succeeds, and the keys are confirmed to the watch with a finish message. setUp clears
 * both boxes after SyncKit.start and a connected Transporter, so each test sees only its own keys.
 * It also covers a failed post, text that is not a JSON object, and the async variant refusing a
 * call while one runs.
 */
package com.normezo.watch.companion.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.normezo.cloud.LocalCloud;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncUserSettingsHelperTest {
    private static final String POSTED = "/cn/v1/user/settings";
    private static final String FINISH = "com.normezo.watch.companion.transport.SyncUserSettingsFinish";

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalCloud cloud;
    private Transporter transporter;
    private SyncUserSettingsHelper helper;

    @Before
    public void setUp() throws Exception {
        cloud = SyncKit.start(app);
        transporter = Transporter.get(app, "com.normezo.watch.companion");
        transporter.connectTransportService();
        FakeWatch.idle();
        helper = SyncUserSettingsHelper.getHelper(app);
        Box.getBox(app, "User-Settings").clear();
        Box.getBox(app, "User-Settings-Unsynced").clear();
    }

    @After
    public void tearDown() {
        cloud.stop();
        FakeWatch.reset();
    }

    @Test
    public void settingsAreKeptPostedMarkedSyncedAndConfirmedToWatch() throws Exception {
        // syncToCloud returns true here because the post succeeded.
        assertTrue(helper.syncToCloud("{\"unit\":\"metric\",\"hand\":\"left\"}", transporter));

        assertEquals("metric", Box.getBox(app, "User-Settings").getString("unit"));
        assertFalse(Box.getBox(app, "User-Settings-Unsynced").contains("unit"));
        // cloud.get gives the body last posted to the path, read back as JSON.
        assertEquals("left", new JSONObject(cloud.get(POSTED)).getString("hand"));
        // The Keys array keeps the keys in the order of the input object.
        assertArrayEquals(new String[]{"unit", "hand"},
                SyncKit.awaitSent(FINISH, 1).getData().getStringArray("Keys"));
    }

    @Test
    public void failedPostStaysUnsyncedAndOtherTextSucceedsWithoutCall() {
        // Makes the local cloud answer the settings path with status 500 from here on.
        cloud.answer(POSTED, 500);
        assertFalse(helper.syncToCloud("{\"unit\":\"imperial\"}", transporter));
        assertEquals("imperial", Box.getBox(app, "User-Settings").getString("unit"));
        // The key is still stored locally and is flagged true in the unsynced box.
        assertTrue(Box.getBox(app, "User-Settings-Unsynced").getBoolean("unit"));

        // Any call now would fail with 500, so success means no call was made.
        assertTrue(helper.syncToCloud("", transporter));
        // An empty string, a JSON array and plain text each return true and send no finish
        // message.
        assertTrue(helper.syncToCloud("[1,2]", transporter));
        assertTrue(helper.syncToCloud("not json", transporter));
        FakeWatch.idle();
        assertTrue(FakeWatch.sent().isEmpty());
    }

    @Test
    public void asyncSyncRefusesWhileOneRuns() throws Exception {
        // This second call arrives while the first is still running and is refused, so its key b
        // is never stored.
        helper.syncToCloudAsync("{\"a\":\"1\"}", transporter);
        helper.syncToCloudAsync("{\"b\":\"2\"}", transporter);
        SyncKit.awaitSent(FINISH, 1);
        assertNull(Box.getBox(app, "User-Settings").getString("b"));

        // After the first finish has gone out a new call is accepted; it posts c and sends the
        // second finish.
        helper.syncToCloudAsync("{\"c\":\"3\"}", transporter);
        SyncKit.awaitSent(FINISH, 2);
        assertEquals("3", new JSONObject(cloud.get(POSTED)).getString("c"));
    }
}
