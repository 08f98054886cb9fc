/*
 * Drives HttpProxyToBT directly on a socket taken from a shadow Bluetooth listener. A local
 * HttpServer records each request it receives as method, URI, Connection header and body joined by
 * spaces. The exchange helper and the watch address are shared with HttpProxyServerTest.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpProxyToBTTest {

    /** The query, the body (by Content-Length) and a closing connection reach the server; a bad request gets nothing. */
    @Test
    public void forwardsQueryAndBodyAndDropsBadRequests() throws Exception {
        // An AtomicReference, because the handler runs on the server's thread while the test reads
        // the value.
        AtomicReference<String> seen = new AtomicReference<>();
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", ex -> {
            seen.set(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + ex.getRequestHeaders().getFirst("Connection") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 204 with no body, so the response ends after its headers.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        web.start();
        try {
            BluetoothSocket bt = socket();
            new HttpProxyToBT(bt).start();
            // Sent with Proxy-Connection: keep-alive and a four-byte body. The server must see the
            // path with its query, "/p?a=1", Connection: close, and exactly "body".
            String response = HttpProxyServerTest.exchange(bt, "POST http://127.0.0.1:"
                    + web.getAddress().getPort() + "/p?a=1 HTTP/1.1\r\nHost: 127.0.0.1\r\n"
                    + "Proxy-Connection: keep-alive\r\nContent-Length: 4\r\n\r\nbody");
            assertTrue(response, response.startsWith("HTTP/1.1 204"));
            assertEquals("POST /p?a=1 close body", seen.get());

            bt = socket();
            new HttpProxyToBT(bt).start();
            // A line that is not a request gets back nothing at all, hence the empty string.
            assertEquals("", HttpProxyServerTest.exchange(bt, "nonsense\r\n\r\n"));
        } finally {
            web.stop(0);
        }
    }

    private static BluetoothSocket socket() throws Exception {
        // Each call listens with the proxy's UUID and simulates the watch connecting, so every
        // exchange gets a fresh socket.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(
                "test", HttpProxyServer.PROXY.getUuid())).deviceConnected(HttpProxyServerTest.device(HttpProxyServerTest.WATCH));
    }
}
