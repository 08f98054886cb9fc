/*
 * Checks how CloudConfigCallback handles sign-in errors and invalid sessions under Robolectric.
 * Error codes raise a dialog tagged LoginErrorTip on the front activity, and its buttons sign out,
 * open the sign-in entrance or open a web page. Cloud answers of 409 and 401 are served by a local
 * cloud server: 409 raises a LoginInvalid dialog and 401 signs out with no dialog. Every helper
 * that looks up a dialog idles the main looper first so that pending work has run, and started()
 * consumes each intent it returns.
 */
package com.normezo.watch.companion.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.normezo.cloud.LocalCloud;
import com.normezo.midong.webview.ui.JsBridgeActivity;
import com.normezo.passport.AccountManager;
import com.normezo.passport.ErrorCode;
import com.normezo.passport.IAccount;
import com.normezo.passport.entity.LoginToken;
import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.initial.LoginEntranceActivity;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionApplication.class)
public class CloudConfigCallbackTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own callback
     * object.
     */
    private final CloudConfigCallback callback = new CloudConfigCallback();
    private Application app;
    private LocalCloud cloud;
    private ActivityController<JsBridgeActivity> front;
    private FragmentActivity activity;
    private ComponentName entrance;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh local cloud per test, with the stored watch host pointed at it, so cloudAnswers
        // can choose the status the client receives.
        cloud = LocalCloud.start();
        Box.putWatchHost(cloud.url());
        // The flag is static and outlives a single test, so it is cleared here; a flag left set by
        // an earlier test could hide this test's LoginInvalid dialog.
        CloudConfigCallback.sIsLoginInvalidDialogShown = false;
        entrance = new ComponentName(app, LoginEntranceActivity.class);
        // setup() takes the activity through its lifecycle so that it can host the dialog
        // fragments and start other activities.
        front = Robolectric.buildActivity(JsBridgeActivity.class, new Intent().putExtra("url", "about:blank")).setup();
        activity = front.get();
    }

    @After
    public void tearDown() {
        front.pause();
        cloud.stop();
    }

    private void signIn() {
        // The login result is ignored; the stored logged-in flag is set on the next line whatever
        // the callback reports.
        AccountManager.getDefault(app).login("ann@example.com", "secret", "CN", new IAccount.Callback<LoginToken, ErrorCode>() {
            @Override
            public void onSuccess(LoginToken result) {
            }

            @Override
            public void onError(ErrorCode error) {
            }
        });
        Box.putLogined(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no fragment carries the tag, which lets tests assert that a dialog has
     * been dismissed.
     */
    private View dialog(String tag) {
        idle();
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getView();
    }

    private static String text(View dialog, int id) {
        View view = dialog.findViewById(id);
        // A view that is not VISIBLE reads as null, so assertNull checks that a button is hidden;
        // a visible view is assumed to be a TextView.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private Intent started() {
        // Each call takes the next recorded intent off the shadow's queue and returns null when
        // none is left, so two calls never see the same intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers a cloud call with the given status, from the activity in front. */
    private void cloudAnswers(int status) {
        String path = "/users/me";
        cloud.answer(CloudClient.baseUrl().substring(cloud.url().length()) + path, status);
        // The request fails with the chosen status, so get returns null; idle() then runs whatever
        // the callback posted to the main looper.
        assertNull(CloudClient.get(path));
        idle();
    }

    @Test
    public void restrictedAccountShowsCancelAndHelpAndHelpShowsTheHelpPage() {
        // userId is filled in so the message can be checked against the string resource formatted
        // with "42".
        ErrorCode error = new Gson().fromJson("{\"errorCode\":\"0123\",\"userId\":\"42\"}", ErrorCode.class);
        assertTrue(callback.onLoginError(activity, error));
        View dialog = dialog("LoginErrorTip");
        assertEquals("Cannot sign in", text(dialog, R.id.dialog_title));
        assertEquals(app.getString(R.string.wear_cloud_toast_migrating_or_frozen_yhm, "42"), text(dialog, R.id.dialog_message));
        assertEquals("Cancel", text(dialog, R.id.dialog_cancel));
        assertEquals("Help", text(dialog, R.id.dialog_confirm));
        assertNull(text(dialog, R.id.dialog_neutral));

        // Help closes the dialog, and the intent it starts is built into a real JsBridgeActivity
        // to check the URL and title it loads.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertNull(dialog("LoginErrorTip"));
        JsBridgeActivity page = Robolectric.buildActivity(JsBridgeActivity.class, started()).setup().get();
        // The WebView is expected as the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Cloud.urlEnCommonHelp(), shadowOf(web).getLastLoadedUrl());
        assertEquals("Help", page.getTitle().toString());
    }

    @Test
    public void eachSignInErrorShowsItsButtonsAndEachButtonDoesItsWork() throws Exception {
        Box.putLogined(true);
        assertTrue(callback.onLoginError(activity, ErrorCode.builder("0117")));
        View dialog = dialog("LoginErrorTip");
        assertEquals(app.getString(R.string.wtt_login_not_registed_text), text(dialog, R.id.dialog_message));
        assertEquals("Got it", text(dialog, R.id.dialog_neutral));
        dialog.findViewById(R.id.dialog_neutral).performClick();
        assertNull(dialog("LoginErrorTip"));
        assertFalse(Box.getLogined());
        assertEquals(entrance, started().getComponent());

        // The same callback handles a second code while the first dialog is gone; this one offers
        // only "Sign in again", which goes to the entrance screen.
        assertTrue(callback.onLoginError(activity, ErrorCode.builder("400:1")));
        dialog = dialog("LoginErrorTip");
        assertEquals("Already registered", text(dialog, R.id.dialog_title));
        assertEquals("Sign in again", text(dialog, R.id.dialog_neutral));
        dialog.findViewById(R.id.dialog_neutral).performClick();
        assertEquals(entrance, started().getComponent());

        // The three-button form: the first next action's page, the account console, or just closing.
        ErrorCode underAge = new Gson().fromJson("{\"errorCode\":\"0121\",\"userId\":\"42\",\"nextActions\":"
                + "[{\"rel\":\"console\",\"href\":\"http://console.test/42\"},{\"rel\":\"other\",\"href\":\"http://other.test\"}]}", ErrorCode.class);
        // Expected URL for button i: 0 opens the first next action's href, 1 opens the account
        // console URL, and 2 (Cancel) starts nothing, hence null.
        String[] opens = {"http://console.test/42", Cloud.urlAccountConsole(), null};
        for (int i = 0; i < 3; i++) {
            assertTrue(callback.onLoginError(activity, underAge));
            dialog = dialog("LoginErrorTip");
            assertNull(text(dialog, R.id.dialog_message));
            assertNull(text(dialog, R.id.dialog_confirm));
            LinearLayout buttons = dialog.findViewById(R.id.dialog_buttons);
            assertEquals("Open account console", ((TextView) buttons.getChildAt(0)).getText().toString());
            assertEquals("Go to the account console", ((TextView) buttons.getChildAt(1)).getText().toString());
            assertEquals("Cancel", ((TextView) buttons.getChildAt(2)).getText().toString());
            buttons.getChildAt(i).performClick();
            assertNull(dialog("LoginErrorTip"));
            Intent page = started();
            assertEquals(opens[i], page == null ? null : page.getStringExtra("url"));
        }
    }

    @Test
    public void otherCodesAndNoButtonsShowNothingAndNextActionsNeedALiveActivity() throws Exception {
        // 0119 is not handled, so the call returns false and no dialog appears.
        assertFalse(callback.onLoginError(activity, ErrorCode.builder("0119")));
        // The private static helper is called reflectively with a null receiver and no button
        // labels; with zero buttons no dialog is added.
        Method show = CloudConfigCallback.class.getDeclaredMethod("showErrorDialog", Activity.class, String.class, String.class, String[].class);
        show.setAccessible(true);
        show.invoke(null, activity, "title", "message", new String[0]);
        assertNull(dialog("LoginErrorTip"));

        ErrorCode error = new Gson().fromJson("{\"nextActions\":[{\"href\":\"http://console.test/42\"}]}", ErrorCode.class);
        // Next actions need a live activity. An Application context, a null list and a destroyed
        // activity all start nothing; only the live activity opens the href.
        callback.onNextActions(app, error.getNextActions());
        assertNull(shadowOf(app).getNextStartedActivity());
        callback.onNextActions(activity, null);
        assertNull(started());
        FragmentActivity gone = Robolectric.buildActivity(FragmentActivity.class).create().destroy().get();
        callback.onNextActions(gone, error.getNextActions());
        assertNull(shadowOf(gone).getNextStartedActivity());
        callback.onNextActions(activity, error.getNextActions());
        assertEquals("http://console.test/42", started().getStringExtra("url"));
    }

    @Test
    public void conflictAnswerShowsThePlainTipOnceAndSignInAgainSignsOut() {
        signIn();
        cloudAnswers(409);
        View dialog = dialog("LoginInvalid");
        assertEquals(app.getString(R.string.mutex_login_device_exit_tip), text(dialog, R.id.dialog_message));
        assertEquals("Exit", text(dialog, R.id.dialog_cancel));
        assertEquals("Sign in again", text(dialog, R.id.dialog_confirm));
        // A second 409 while the first dialog is up must not add another, so the fragments with
        // the LoginInvalid tag are counted.
        cloudAnswers(409);
        int shown = 0;
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            shown += "LoginInvalid".equals(fragment.getTag()) ? 1 : 0;
        }
        assertEquals(1, shown);

        // Confirm signs out, clears the stored flag, opens the entrance screen and finishes the
        // current activity.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertNull(dialog("LoginInvalid"));
        assertNull(AccountManager.getDefault(app).getCurrentUid());
        assertFalse(Box.getLogined());
        assertEquals(entrance, started().getComponent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mutexLoginTellsTheSignInTimeAndExitOnlyCloses() {
        signIn();
        // A fixed epoch time in milliseconds; the expected text is produced by the same TimeUtil
        // pattern, so the check does not depend on the time zone.
        long time = 1700000000000L;
        callback.onMutexLogin(activity, time);
        View dialog = dialog("LoginInvalid");
        assertEquals(app.getString(R.string.mutex_login_device_already_logged, TimeUtil.formatDateTime(time, "yyyy-MM-dd HH:mm")),
                text(dialog, R.id.dialog_message));
        // Exit only closes the dialog and finishes the activity: no intent is started and the
        // session stays.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertNull(dialog("LoginInvalid"));
        assertTrue(activity.isFinishing());
        assertNull(started());
        assertNotNull(AccountManager.getDefault(app).getCurrentUid());
        assertTrue(Box.getLogined());
    }

    @Test
    public void unauthorisedAnswerSignsOut() {
        signIn();
        // 401 signs out at once without showing the LoginInvalid dialog.
        cloudAnswers(401);
        assertNull(AccountManager.getDefault(app).getCurrentUid());
        assertFalse(Box.getLogined());
        assertNull(dialog("LoginInvalid"));
    }
}
