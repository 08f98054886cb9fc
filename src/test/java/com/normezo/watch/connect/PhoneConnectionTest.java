/*
 * Tests PhoneConnection against the link adapter that AdapterManager provides for the Bluetooth
 * data channel. The Connectable callbacks are recorded as strings in events, so the tests can
 * check which fired and in what order. setUp bonds WATCH on the adapter before any PhoneConnection
 * exists, so init finds a stored address, and tearDown resets AdapterManager so bonds do not carry
 * into the next test. One test inits with Bluetooth on and walks connect, bind, unbind and
 * discovery; the other inits with it off and checks that only STATE_ON completes the set-up, once.
 */
package com.normezo.watch.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.ingenic.iwds.DeviceDescriptor;
import com.ingenic.iwds.uniconnect.link.Adapter;
import com.ingenic.iwds.uniconnect.link.AdapterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneConnectionTest {

    private static final String WATCH = "AA:BB:CC:DD:EE:FF";
    private static final String OTHER = "11:22:33:44:55:66";

    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends its kind and the descriptor's string form, so count and order can be
     * asserted.
     */
    private final Connectable connectable = new Connectable() {
        @Override
        public void onConnectedDevice(DeviceDescriptor descriptor) {
            events.add("connected " + descriptor);
        }

        @Override
        public void onDisconnectedDevice(DeviceDescriptor descriptor) {
            events.add("disconnected " + descriptor);
        }

        @Override
        public void onCreateDeviceDescription(DeviceDescriptor descriptor) {
            events.add("descriptor " + descriptor);
        }
    };
    private Application app;
    private Adapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = AdapterManager.getInstance(app).getAdapter(Adapter.TAG_ANDROID_BT_DATA_CHANNEL);
        // Bonded in an earlier run.
        adapter.createLink(null).bondAddress(WATCH);
    }

    @After
    public void tearDown() {
        AdapterManager.reset();
    }

    @Test
    public void initWithBluetoothOn_bondsStoredAddresses_andActsOnTheLink() {
        // With Bluetooth on, init sets up at once: one descriptor callback and no connection yet.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PhoneConnection connection = new PhoneConnection(connectable);
        connection.init(app);
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("descriptor "));

        // The adapter side connects the bonded watch, and PhoneConnection passes this on as a
        // connected callback.
        assertTrue(adapter.connectRemote(WATCH));
        assertTrue(events.get(1).startsWith("connected "));
        // The lower-case form is accepted here and the upper-case form in the other test.
        assertTrue(connection.isConnected(WATCH.toLowerCase()));

        // Binding a second address appends it after the stored one.
        assertTrue(connection.bind(OTHER));
        assertEquals(List.of(WATCH, OTHER), connection.getBondedAddresses());

        // Unbinding the watch also ends its connection.
        connection.unbind(WATCH);
        assertFalse(connection.isConnected(WATCH));
        assertEquals(List.of(OTHER), connection.getBondedAddresses());
        connection.unbindAll();
        assertTrue(connection.getBondedAddresses().isEmpty());

        // Discovery is checked only through the log line written under the Connection-Phone tag
        // when it finishes.
        connection.startDiscovery();
        assertTrue(ShadowLog.getLogsForTag("Connection-Phone").stream()
                .anyMatch(l -> l.msg.equals("OnDiscoveryFinished!!")));
    }

    @Test
    public void initWithBluetoothOff_waitsForStateOn() {
        PhoneConnection connection = new PhoneConnection(connectable);
        connection.init(app);
        // Bluetooth is off by default here, so init defers: no callback yet, and bind fails.
        assertTrue(events.isEmpty());
        assertFalse(connection.bind(OTHER));

        // TURNING_ON does not complete the set-up; the first STATE_ON does, and the repeated one
        // adds no second descriptor callback.
        broadcastState(BluetoothAdapter.STATE_TURNING_ON);
        assertTrue(events.isEmpty());
        broadcastState(BluetoothAdapter.STATE_ON);
        broadcastState(BluetoothAdapter.STATE_ON);

        assertEquals(1, events.size());
        assertTrue(adapter.connectRemote(WATCH));
        assertTrue(connection.isConnected(WATCH));
    }

    /**
     * Sends the state-change broadcast and idles the main looper so registered receivers run
     * before the caller checks.
     */
    private void broadcastState(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
