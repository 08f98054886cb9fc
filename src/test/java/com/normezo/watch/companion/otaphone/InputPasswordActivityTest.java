/*
 * Checks the Wi-Fi password screen that OtaService opens when the watch asks for a network's
 * password: how it shows the SSID, when confirm is enabled, what it sends back and when it closes.
 * setUp registers an active, connected device at FakeWatch.ADDRESS and connects the fake watch
 * before creating the service. tearDown destroys the service, clears the devices and resets the
 * watch. Every test opens the screen through watchAsks, which needs that service to be listening.
 */
package com.normezo.watch.companion.otaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.otaphone.service.OtaService;
import com.normezo.watch.companion.otaphone.service.OtaTransportCmd;
import com.normezo.watch.companion.ui.view.ActionbarLayout;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.FakeWatch;
import com.normezo.watch.transport.TransportDataItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = CompanionApplication.class)
public class InputPasswordActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<OtaService> service;

    @Before
    public void setUp() {
        // The device is saved, activated and marked connected at the fake watch's address, so the
        // service and the screen treat the watch as reachable.
        DeviceManager manager = DeviceManager.getManager(app);
        Device device = new Device(FakeWatch.ADDRESS, 1L);
        manager.save(device, true);
        manager.active(device);
        manager.connected(FakeWatch.ADDRESS);
        FakeWatch.connect(app);
        service = Robolectric.buildService(OtaService.class).create();
        FakeWatch.idle();
    }

    @After
    public void tearDown() {
        service.destroy();
        DeviceManager.getManager(app).clear();
        FakeWatch.reset();
    }

    /** The watch asks for the password of the SSID; the screen it opens is built. */
    private InputPasswordActivity watchAsks(String ssid) {
        DataBundle data = new DataBundle();
        data.putString("SSID", ssid);
        FakeWatch.send(OtaTransportCmd.CHANNEL, OtaTransportCmd.ACTION_REQUEST_PASSWORD, data);
        // The service answers by starting the screen, and the test builds and sets up the activity
        // from that exact intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(InputPasswordActivity.class, started).setup().get();
    }

    /**
     * Returns the newest item the fake watch has received; it throws when nothing has been sent.
     */
    private static TransportDataItem last(List<TransportDataItem> sent) {
        return sent.get(sent.size() - 1);
    }

    @Test
    public void watchRequestOpensScreenAndConfirmSendsPassword() {
        InputPasswordActivity activity = watchAsks("HomeNet");
        String label = app.getString(R.string.input_wifi_password_ssid);
        // The SSID line is the localized label, one space, then the SSID.
        assertEquals(label + " HomeNet", ((TextView) activity.findViewById(R.id.ssid_text)).getText().toString());
        EditText password = activity.findViewById(R.id.password_input);
        // Confirm switches on at four characters: "abc" leaves it off and "abcd" turns it on.
        password.setText("abc");
        assertFalse(activity.findViewById(R.id.confirm).isEnabled());
        password.setText("abcd");
        assertTrue(activity.findViewById(R.id.confirm).isEnabled());

        activity.findViewById(R.id.confirm).performClick();
        FakeWatch.idle();

        TransportDataItem item = last(FakeWatch.sent());
        assertEquals(OtaTransportCmd.ACTION_PASSWORD, item.getAction());
        // The reply carries the length as a long alongside the password, 4 for "abcd".
        assertEquals(4L, item.getData().getLong("Length"));
        assertEquals("abcd", item.getData().getString("Password"));
    }

    @Test
    public void confirmFollowsLengthAndSecondRequestShowsSsidOnOpenScreen() {
        InputPasswordActivity activity = watchAsks("HomeNet");
        EditText password = activity.findViewById(R.id.password_input);
        // Typing past the limit and then back down to three characters disables confirm again, so
        // the button follows the current length.
        password.setText("abcde");
        password.setText("abc");
        assertFalse(activity.findViewById(R.id.confirm).isEnabled());

        DataBundle data = new DataBundle();
        data.putString("SSID", "Office");
        FakeWatch.send(OtaTransportCmd.CHANNEL, OtaTransportCmd.ACTION_REQUEST_PASSWORD, data);

        // A second request while the screen is open starts no new activity; the open screen
        // replaces its SSID with the new one.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(((TextView) activity.findViewById(R.id.ssid_text)).getText().toString().endsWith(" Office"));
    }

    @Test
    public void backArrowOrBackKeyCancelsInputAndCloses() {
        InputPasswordActivity activity = watchAsks("HomeNet");
        ((ActionbarLayout) activity.findViewById(R.id.title_bar)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(OtaTransportCmd.ACTION_CANCEL_PASSWORD_INPUT, last(FakeWatch.sent()).getAction());

        // Once the watch is marked disconnected, the back key still closes the screen and is
        // consumed, but no cancel is sent and the count of sent items does not change.
        DeviceManager.getManager(app).disconnected(FakeWatch.ADDRESS);
        int before = FakeWatch.sent().size();
        activity = watchAsks("HomeNet");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        FakeWatch.idle();
        assertTrue(activity.isFinishing());
        assertEquals(before, FakeWatch.sent().size());
    }

    @Test
    public void watchResultOrCancelClosesScreen() {
        InputPasswordActivity activity = watchAsks("HomeNet");
        // A Wi-Fi result or a cancel from the watch each closes an open screen without any user
        // input.
        FakeWatch.send(OtaTransportCmd.CHANNEL, OtaTransportCmd.ACTION_WIFI_RESULT, new DataBundle());
        assertTrue(activity.isFinishing());

        activity = watchAsks("HomeNet");
        FakeWatch.send(OtaTransportCmd.CHANNEL, OtaTransportCmd.ACTION_CANCEL_WIFI, new DataBundle());
        assertTrue(activity.isFinishing());
    }
}
