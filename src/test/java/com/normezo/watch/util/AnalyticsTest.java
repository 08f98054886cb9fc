/*
 * Checks that Analytics passes events and exceptions to each SDK that config enables, and to none
 * when both are off. Calls are counted by the log lines ShadowLog records under each SDK's tag.
 */
package com.normezo.watch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static int calls(String tag) {
        return ShadowLog.getLogsForTag(tag).size();
    }

    @Test
    public void callsReachTheEnabledSdksUntilTurnedOff() {
        Application app = RuntimeEnvironment.getApplication();
        Analytics.config(app, true, true, false, true, "inner");
        // Clearing here keeps any lines logged during config out of the counts.
        ShadowLog.clear();

        HashMap<String, String> map = new HashMap<>();
        map.put("k", "v");
        Analytics.event(app, "Sync");
        Analytics.event(app, "Sync", map);
        Analytics.exception(new Exception("boom"));
        // Trace: two events and one exception give three "MobclickAgent" calls but only two
        // "MiStatInterface" calls, so the exception reaches only the first. The map event's line
        // includes the map as "{k=v}".
        assertEquals(3, calls("MobclickAgent"));
        assertEquals(2, calls("MiStatInterface"));
        assertTrue(ShadowLog.getLogsForTag("MiStatInterface").get(1).msg.contains("{k=v}"));

        // Only Umeng on: Xiaomi hears nothing.
        Analytics.config(app, true, false);
        ShadowLog.clear();
        Analytics.event(app, "Sync");
        assertEquals(1, calls("MobclickAgent"));
        assertEquals(0, calls("MiStatInterface"));

        Analytics.config(app, false, false);
        ShadowLog.clear();
        Analytics.event(app, "Sync");
        Analytics.exception(app, new Exception("boom"));
        // The exception overload that takes the app is also silenced when both SDKs are off.
        assertEquals(0, calls("MobclickAgent") + calls("MiStatInterface"));
    }
}
