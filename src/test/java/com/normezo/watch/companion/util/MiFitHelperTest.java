/*
 * Tests MiFitHelper.skipToOfficeSkretch, which starts an activity of another app with the
 * signed-in account's ids and, when given a transporter, tells the watch whether the start worked.
 * setUp resets the AccountManager singleton, connects FakeWatch and a Transporter, and makes one
 * call without a transporter only to learn which component the helper starts.
 * checkActivities(true) then makes Robolectric fail starts of activities not added to the package
 * manager, so each test decides whether the launch can succeed.
 */
package com.normezo.watch.companion.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.normezo.passport.AccountManager;
import com.normezo.passport.entity.LoginInfo;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiFitHelperTest {
    private static final String RESULT = "com.normezo.watch.companion.transport.OfficeSkretch.Result";
    private Application app;
    private Transporter transporter;
    /** The fitness app's start-up activity, as the helper names it. */
    private ComponentName startUp;

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field instance = AccountManager.class.getDeclaredField("mDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        FakeWatch.connect(app);
        transporter = Transporter.get(app, "com.normezo.watch.companion");
        transporter.connectTransportService();
        FakeWatch.idle();
        // The started intent is read right after this call and its component kept as startUp.
        MiFitHelper.skipToOfficeSkretch(app, null);
        startUp = shadowOf(app).getNextStartedActivity().getComponent();
        shadowOf(app).checkActivities(true);
    }

    @After
    public void tearDown() {
        FakeWatch.reset();
    }

    /**
     * Reads the result flag of the most recent item FakeWatch has sent, after checking it carries
     * the result action; with nothing sent the list lookup throws.
     */
    private boolean lastResult() {
        List<TransportDataItem> sent = FakeWatch.sent();
        TransportDataItem item = sent.get(sent.size() - 1);
        assertEquals(RESULT, item.getAction());
        return item.getData().getBoolean("show_training_result");
    }

    @Test
    public void officeStretchOpensTheCourseWithTheSignedInIds() {
        // The user id 42 comes back as both long extras, outside_login_id and hm_id, and this
        // login type gives the login_type value checked below.
        AccountManager.getDefault(app).setLoginInfo(app, new LoginInfo("42", "mi", "at", "apt", "lt", "CN"));
        // Registering the component lets the start succeed under checkActivities.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(startUp);

        MiFitHelper.skipToOfficeSkretch(app, transporter);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(startUp, intent.getComponent());
        assertEquals(42L, intent.getLongExtra("outside_login_id", 0));
        assertEquals(42L, intent.getLongExtra("hm_id", 0));
        assertEquals("xiaomi", intent.getStringExtra("login_type"));
        assertTrue(intent.getStringExtra("outside_web_url").contains("4watch.html"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // A successful start is reported to the watch as true.
        assertTrue(lastResult());
    }

    @Test
    public void aFailedLaunchIsReported_noTransporterSendsNothing() {
        // The component is not registered yet, so the start fails and the watch is told false.
        AccountManager.getDefault(app).login("ann", "pw", null);
        MiFitHelper.skipToOfficeSkretch(app, transporter);
        assertFalse(lastResult());

        shadowOf(app.getPackageManager()).addActivityIfNotPresent(startUp);
        int before = FakeWatch.sent().size();
        MiFitHelper.skipToOfficeSkretch(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // This login gives no numeric id, so the extra carries -1, and login_type takes another
        // value.
        assertEquals(-1L, intent.getLongExtra("outside_login_id", 0));
        assertEquals("normezo", intent.getStringExtra("login_type"));
        // Without a transporter the sent count stays as it was.
        assertEquals(before, FakeWatch.sent().size());
    }
}
