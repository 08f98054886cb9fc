/*
 * Sends gzip-compressed JSON batches from a fake watch on the wearubc channel and checks which
 * analytics events the app records, reading them back from onEvent lines logged under
 * MobclickAgent. Each entry in a batch's "data" array is a JSON string. A valid entry becomes one
 * event whose map joins the entry's stamp and version with the batch's rom and uuid_source and the
 * entry's "pms" pairs. send() delivers the bundle, drains the fake watch, then idles the
 * stats-thread loopers where the handling runs.
 */
package com.normezo.watch.companion.datacollection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.util.Analytics;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionApplication.class)
public class DataCollectionTest {

    private static final String CHANNEL = "com.normezo.watch.wearubc";
    private static final String ACTION = "com.normezo.watch.action.ubcdata";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Analytics is enabled so that MobclickAgent writes the onEvent lines that events() reads.
        Analytics.config(app, true, false);
        FakeWatch.connect(app);
    }

    @After
    public void tearDown() {
        FakeWatch.reset();
    }

    @Test
    public void batchBecomesOneEventPerEntry() throws Exception {
        JSONObject first = new JSONObject().put("eid", "e1").put("stmp", "100").put("ver", "2")
                .put("pms", new JSONObject().put("k", "v"));
        JSONObject second = new JSONObject().put("eid", "e2").put("stmp", "200").put("ver", "3")
                .put("pms", new JSONObject());
        // The middle "{}" entry has no fields and yields no event, so two events are expected from
        // three entries.
        send(ACTION, gzip(batch().put("data", new JSONArray()
                .put(first.toString()).put("{}").put(second.toString()))));

        assertEquals(Arrays.asList("onEvent e1 " + map("100", "2", "k", "v"), "onEvent e2 " + map("200", "3")),
                events());
    }

    @Test
    public void badItemsRecordNothing() throws Exception {
        // A well-formed batch used only on the wrong action. It, the non-gzip bytes, the empty
        // bundle and the batch without "rom" must each record nothing.
        byte[] good = gzip(batch().put("data", new JSONArray().put("{\"eid\":\"e\",\"stmp\":\"1\",\"ver\":\"1\",\"pms\":{}}")));
        send(ACTION, "not gzip".getBytes());
        send(ACTION, null);
        send("com.normezo.watch.action.other", good);
        JSONObject noRom = batch().put("data", new JSONArray().put("{\"eid\":\"e\",\"stmp\":\"1\",\"ver\":\"1\",\"pms\":{}}"));
        noRom.remove("rom");
        send(ACTION, gzip(noRom));
        assertEquals(new ArrayList<String>(), events());
    }

    private static JSONObject batch() throws Exception {
        return new JSONObject().put("rom", "rom-1").put("uuid_source", "src-1");
    }

    /** The map DataCollection builds, in its order: timestamp, ver, rom, uuid_source, then "pms". */
    private static HashMap<String, String> map(String stmp, String ver, String... pms) {
        // The pms arguments are key/value pairs taken two at a time: map("100", "2", "k", "v")
        // gives timestamp=100, ver=2, rom=rom-1, uuid_source=src-1, k=v. An odd count throws
        // ArrayIndexOutOfBoundsException.
        HashMap<String, String> map = new HashMap<>();
        map.put("timestamp", stmp);
        map.put("ver", ver);
        map.put("rom", "rom-1");
        map.put("uuid_source", "src-1");
        for (int i = 0; i < pms.length; i += 2) {
            map.put(pms[i], pms[i + 1]);
        }
        return map;
    }

    private static byte[] gzip(JSONObject json) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the GZIP stream writes its trailer, so toByteArray runs only after the try block
        // to get a complete stream.
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(json.toString().getBytes("UTF-8"));
        }
        return out.toByteArray();
    }

    /** Sends from the watch; null data sends an empty bundle. */
    private void send(String action, byte[] data) {
        DataBundle bundle = new DataBundle();
        if (data != null) {
            bundle.putByteArray("data", data);
        }
        FakeWatch.send(CHANNEL, action, bundle);
        FakeWatch.idle();
        // The app's DataCollection handles each item on its stats thread.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The stats thread is found by name; loopers of other threads are left alone.
            if ("stats-thread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            // Only onEvent lines count, so other MobclickAgent output does not break the list
            // comparison.
            if (item.msg.startsWith("onEvent")) {
                events.add(item.msg);
            }
        }
        return events;
    }
}
