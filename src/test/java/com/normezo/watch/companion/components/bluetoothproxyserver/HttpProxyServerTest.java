/*
 * Tests HttpProxyServer's Bluetooth listener. It opens only while the stored watch is connected
 * and no stop event is in force, it turns away other devices, it builds a new listener after each
 * accept, and it relays an HTTP request from the watch's socket to a local web server. The test
 * reads the listener from the private serverSocket field. awaitNewListener polls that field
 * because the replacement appears off the test thread. setUp stores one active watch, and tearDown
 * releases the proxy.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.util.RxBus;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HttpProxyServerTest {

    /**
     * Package-visible so HttpProxyToBTTest connects as the same watch.
     */
    static final String WATCH = "AA:BB:CC:DD:EE:FF";

    private DeviceManager devices;
    private HttpProxyServer proxy;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        devices = DeviceManager.getManager(app);
        devices.clear();
        Device watch = new Device(WATCH, 1L);
        devices.save(watch, true);
        devices.active(watch);
        proxy = new HttpProxyServer(app);
    }

    @After
    public void tearDown() {
        proxy.release();
    }

    @Test
    public void proxiesTheBoundWatchOnly() throws Exception {
        // Port 0 binds a free port, which is read back when the request is built.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/x", ex -> {
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        web.start();
        try {
            // Marked connected before init. Without this, init opens no listener, as the second
            // test shows.
            devices.connected(WATCH);
            proxy.init();
            BluetoothServerSocket first = listener();
            // A device with another address must not stay connected, and the listener is still
            // replaced.
            BluetoothSocket other = shadowOf(first).deviceConnected(device("11:22:33:44:55:66"));
            BluetoothServerSocket second = awaitNewListener(first);
            assertFalse(other.isConnected());

            // The same watch session: the rebuilt listener accepts again.
            BluetoothSocket bt = shadowOf(second).deviceConnected(device(WATCH));
            awaitNewListener(second);
            // The request uses an absolute URI, the form a proxy receives.
            String response = exchange(bt, "GET http://127.0.0.1:" + web.getAddress().getPort()
                    + "/x HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
            assertTrue(response, response.startsWith("HTTP/1.1 200"));
            assertTrue(response, response.endsWith("\r\n\r\nhello"));
        } finally {
            web.stop(0);
        }
    }

    @Test
    public void opensNothingWithoutTheWatchOrAfterStopEvents() {
        proxy.init();
        assertNull(listener());

        devices.connected(WATCH);
        // Trace: code 0 is posted and init leaves no listener, then code 1 clears it. Code 2 is
        // posted and init again leaves none, then code 1. Only the final init, after code 1, opens
        // the listener.
        for (int code : new int[] {0, 2}) {
            RxBus.get().post(new BTEventModel(code));
            proxy.init();
            assertNull(listener());
            RxBus.get().post(new BTEventModel(1));
        }
        proxy.init();
        assertNotNull(listener());

        // Released while listening: the listener is closed and not rebuilt.
        proxy.release();
        assertNull(listener());
    }

    static android.bluetooth.BluetoothDevice device(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** Writes the request on the phone's side of the socket and reads all that comes back. */
    static String exchange(BluetoothSocket bt, String request) throws Exception {
        // The feeder supplies bytes the proxy reads as arriving from the remote side, and the sink
        // holds what the proxy wrote. ISO-8859-1 maps each byte to one char, so any bytes
        // round-trip unchanged.
        OutputStream feeder = shadowOf(bt).getInputStreamFeeder();
        feeder.write(request.getBytes(StandardCharsets.ISO_8859_1));
        feeder.flush();
        return new String(shadowOf(bt).getOutputStreamSink().readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    private BluetoothServerSocket listener() {
        return ReflectionHelpers.getField(proxy, "serverSocket");
    }

    private BluetoothServerSocket awaitNewListener(BluetoothServerSocket old) throws InterruptedException {
        // Gives up after 100 tries 50 ms apart, about 5 seconds.
        for (int i = 0; i < 100; i++) {
            BluetoothServerSocket now = listener();
            if (now != null && now != old) {
                return now;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no new listener");
    }
}
