/*
 * Tests how cloud requests choose their host root and how error answers reach the account
 * callbacks. A single Callbacks object is passed to Cloud.init as both config callbacks. Its
 * fields switch test hosts and the oversea region for later requests and record the activities the
 * callbacks receive. SyncKit.start supplies a LocalCloud whose stored paths reveal the root:
 * "/test/oversea" with both flags on, "/cn" with both off.
 */
package com.normezo.watch.companion.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.normezo.cloud.LocalCloud;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.entity.NextActions;
import com.normezo.watch.companion.cloud.api.UserSettingsAPI;
import com.normezo.watch.companion.sync.SyncKit;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.util.Box;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Callbacks callbacks = new Callbacks();
    private LocalCloud cloud;

    /** The app's two callbacks in one object, as CloudConfigCallback is. */
    private class Callbacks implements CloudClient.ConfigCallback, Cloud.ConfigCallBack {
        /**
         * Read through isTestHosts and isAccountOversea. Flipping them mid-test changes the root
         * of the next request.
         */
        boolean testHosts;
        boolean oversea;
        /**
         * The last activity handed to onUnauthed and onMutexLogin, or null if neither was called.
         */
        FragmentActivity unauthed;
        FragmentActivity mutex;

        public boolean isLogHeadersEnabled() {
            return true;
        }

        public boolean isTestHosts() {
            return testHosts;
        }

        public boolean isAccountOversea() {
            return oversea;
        }

        public Context getContext() {
            return app;
        }

        public void onMutexLogin(FragmentActivity activity, long loginTimeMillis) {
            mutex = activity;
        }

        public void onUnauthed(FragmentActivity activity) {
            unauthed = activity;
        }

        public boolean onLoginError(Activity activity, ErrorCode errorCode) {
            return false;
        }

        public void onNextActions(Context context, List<NextActions> nextActions) {
        }
    }

    @Before
    public void setUp() throws Exception {
        cloud = SyncKit.start(app);
        Cloud.init(callbacks, callbacks);
    }

    @After
    public void tearDown() {
        cloud.stop();
        FakeWatch.reset();
    }

    @Test
    public void hostComesFromBoxUnderRegionAndTestRoots() {
        // The map is sent as a JSON body and stored as {"unit":"metric"} at the chosen path.
        Map<String, String> settings = Map.of("unit", "metric");
        callbacks.testHosts = true;
        callbacks.oversea = true;
        assertTrue(UserSettingsAPI.postUserSettings(app, settings));
        assertEquals("{\"unit\":\"metric\"}", cloud.get("/test/oversea/v1/user/settings"));
        assertEquals(cloud.url() + "/test/oversea/pages/account/console", Cloud.urlAccountConsole());

        callbacks.testHosts = false;
        callbacks.oversea = false;
        // With the host setting cleared, the post must fail and nothing may be stored under "/cn".
        Box.putWatchHost("");
        assertFalse(UserSettingsAPI.postUserSettings(app, settings));
        assertNull(cloud.get("/cn/v1/user/settings"));
    }

    @Test
    public void unauthorisedAndConflictAnswersReachAccountEventsWithFrontActivity() {
        // A 401 answer arrives while no activity has been started, so after the looper runs
        // onUnauthed must still not have been called.
        cloud.answer("/cn/v1/user/settings", 401);
        assertFalse(UserSettingsAPI.postUserSettings(app, Map.of("a", "1")));
        // Runs anything posted to the main thread, so callbacks delivered there have happened
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(callbacks.unauthed);

        // Once an activity is set up and in front, the 401 reaches onUnauthed with it, and a 409
        // on another path reaches onMutexLogin with the same activity.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertFalse(UserSettingsAPI.postUserSettings(app, Map.of("a", "1")));
        cloud.answer("/cn/v1/agps", 409);
        // A 409 answer yields null from CloudClient.get.
        assertNull(CloudClient.get("/v1/agps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity, callbacks.unauthed);
        assertSame(activity, callbacks.mutex);
    }
}
