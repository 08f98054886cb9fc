/*
 * Checks Config's region, debug, test-mode, log-level and analytics switches. Region comes from
 * the country in the stored user info, and the device locale is used when that is missing or not
 * JSON. Config's flags are static and shared by the whole process, so tearDown resets them and
 * restores the log level and the analytics setup, keeping each test independent.
 */
package com.normezo.watch.companion.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Box has to be initialised before the Config calls that read stored user info and test
        // mode.
        Box.initDefault(app);
    }

    @After
    public void tearDown() {
        Config.sIsDebug = false;
        Config.sIsOversea = false;
        Config.sIsTestModeBackDoorEnabled = false;
        Config.sFlavor = null;
        Log.settings().setLogLevel(Log.LogLevel.CONSOLE_ONLY);
        Analytics.config(app, true, true);
    }

    @Test
    public void userCountryDecidesTheRegion() {
        Box.putUserInfo("{\"country\":\"DE\"}");
        // DE counts as both EU and oversea; a CN user is not oversea unless the build flag
        // sIsOversea is set.
        assertTrue(Config.isUserEU(app));
        assertTrue(Config.isUserOversea(app));
        assertFalse(Config.isUserCN(app));
        assertFalse(Config.isUserUS(app));
        Box.putUserInfo("{\"country\":\"US\"}");
        assertTrue(Config.isUserUS(app));
        assertFalse(Config.isUserEU(app));
        Box.putUserInfo("{\"country\":\"CN\"}");
        assertTrue(Config.isUserCN(app));
        assertFalse(Config.isUserOrBuildOversea(app));
        Config.sIsOversea = true;
        assertTrue(Config.isUserOrBuildOversea(app));
    }

    @Test
    public void withoutAStoredCountryTheLocaleDecides() {
        // With no stored country, a zh-rCN locale means CN.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertTrue(Config.isUserCN(app));
        assertFalse(Config.isUserOversea(app));
        // Unreadable user info also falls back to the locale: en-rUS gives US and oversea, and
        // zh-rTW counts as oversea.
        Box.putUserInfo("not json");
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertTrue(Config.isUserUS(app));
        assertTrue(Config.isUserOversea(app));
        RuntimeEnvironment.setQualifiers("zh-rTW");
        assertTrue(Config.isUserOversea(app));
    }

    @Test
    public void debugAndTestModes() {
        assertFalse(Config.isDebug());
        // The flavor "Staging" makes isDebug true and "dev" does not.
        Config.sFlavor = "Staging";
        assertTrue(Config.isDebug());
        Config.sFlavor = "dev";
        assertFalse(Config.isDebug());
        // switchTestMode flips the stored value and returns it, but isTestMode stays false until
        // the back door is enabled; with the back door on, isDebug is also true.
        assertTrue(Config.switchTestMode());
        assertTrue(Box.getTestMode());
        assertFalse(Config.isTestMode());
        Config.sIsTestModeBackDoorEnabled = true;
        assertTrue(Config.isTestMode());
        assertTrue(Config.isDebug());
        assertFalse(Config.switchTestMode());
        assertFalse(Config.isTestMode());
        // switchTestHosts toggles on each call, so two calls return to the start.
        Config.switchTestHosts();
        assertTrue(Config.isTestHosts());
        Config.switchTestHosts();
        assertFalse(Config.isTestHosts());
    }

    @Test
    public void logToFileMovesTheLevel() {
        // Without debug, file logging moves NONE to FILE_ONLY and back again; with sIsDebug,
        // CONSOLE_ONLY stays when it is turned off and becomes FULL when it is turned on.
        Log.settings().setLogLevel(Log.LogLevel.NONE);
        Config.enableLogToFile(true);
        assertEquals(Log.LogLevel.FILE_ONLY, Log.settings().getLogLevel());
        Config.enableLogToFile(false);
        assertEquals(Log.LogLevel.NONE, Log.settings().getLogLevel());
        Config.sIsDebug = true;
        Log.settings().setLogLevel(Log.LogLevel.CONSOLE_ONLY);
        Config.enableLogToFile(false);
        assertEquals(Log.LogLevel.CONSOLE_ONLY, Log.settings().getLogLevel());
        Config.enableLogToFile(true);
        assertEquals(Log.LogLevel.FULL, Log.settings().getLogLevel());
    }

    /**
     * Clears the captured log, fires one analytics event and reports whether anything was logged
     * under the tag, showing whether that backend is active.
     */
    private static boolean reached(String tag) {
        ShadowLog.clear();
        Analytics.event(RuntimeEnvironment.getApplication(), "e");
        return ShadowLog.getLogsForTag(tag).size() > 0;
    }

    @Test
    public void analyticsFollowTheBuildAndUserRegion() {
        Box.putUserInfo("{\"country\":\"CN\"}");
        // CN user, (true, false): both backends log. The two-argument form with false drops
        // MobclickAgent only. A DE user reaches only MobclickAgent. An oversea build with (true,
        // true) turns analytics off entirely.
        Config.configAnalytics(app, true, false);
        assertTrue(reached("MobclickAgent") && reached("MiStatInterface"));
        Config.configAnalytics(app, false);
        assertFalse(reached("MobclickAgent"));
        assertTrue(reached("MiStatInterface"));
        Box.putUserInfo("{\"country\":\"DE\"}");
        Config.configAnalytics(app, true, false);
        assertTrue(reached("MobclickAgent"));
        assertFalse(reached("MiStatInterface"));
        Config.sIsOversea = true;
        Config.configAnalytics(app, true, true);
        assertFalse(Analytics.isEnabled());
    }
}
