/*
 * One thread serves each accepted Bluetooth socket. It reads the request head byte by byte and
 * rewrites the absolute URL as a path. It drops the Connection and Proxy-Connection headers and
 * forwards the head plus Content-Length bytes of body over TCP. Then it copies the reply back
 * until the host closes, and the Bluetooth socket is closed in every case.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver;

import android.bluetooth.BluetoothSocket;

import com.normezo.watch.companion.components.bluetoothproxyserver.utils.ProxyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Serves one proxy request from the paired device: reads an HTTP request whose target is an
 * absolute URL from the Bluetooth socket, sends it to the host and port it names with
 * "Connection: close", writes the whole response back and closes the socket. No cache, no
 * keep-alive.
 */
public class HttpProxyToBT extends Thread {

    private static final String TAG = "HttpProxyToBT";

    private final BluetoothSocket btSocket;

    public HttpProxyToBT(BluetoothSocket btSocket) {
        this.btSocket = btSocket;
    }

    @Override
    public void run() {
        try (InputStream btIn = btSocket.getInputStream(); OutputStream btOut = btSocket.getOutputStream()) {
            String[] lines = readHead(btIn).split("\r\n");
            String[] requestLine = lines[0].split(" ");
            URI uri = URI.create(requestLine[1]);
            // A URL without a port goes to port 80.
            int port = uri.getPort() == -1 ? 80 : uri.getPort();
            String path = uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                path += "?" + uri.getRawQuery();
            }
            StringBuilder head = new StringBuilder(requestLine[0] + " " + path + " " + requestLine[2] + "\r\n");
            long length = 0;
            for (int i = 1; i < lines.length; i++) {
                // The name is the text before the first colon. A line without a colon gives an
                // empty name, because Math.max turns -1 into 0.
                String name = lines[i].substring(0, Math.max(0, lines[i].indexOf(':'))).trim();
                if (name.equalsIgnoreCase("Content-Length")) {
                    // Without this header, length stays 0 and no body bytes are forwarded.
                    length = Long.parseLong(lines[i].substring(lines[i].indexOf(':') + 1).trim());
                }
                if (!name.equalsIgnoreCase("Connection") && !name.equalsIgnoreCase("Proxy-Connection")) {
                    head.append(lines[i]).append("\r\n");
                }
            }
            // Asking the host to close lets the response copy end when its stream ends.
            head.append("Connection: close\r\n\r\n");
            ProxyLog.D(TAG, requestLine[0] + " " + uri);
            try (Socket socket = new Socket(uri.getHost(), port)) {
                OutputStream netOut = socket.getOutputStream();
                // ISO-8859-1 maps each char back to one byte, which matches how the head was
                // decoded.
                netOut.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                copy(btIn, netOut, length);
                netOut.flush();
                // Long.MAX_VALUE means copying continues until the host closes its side.
                copy(socket.getInputStream(), btOut, Long.MAX_VALUE);
                btOut.flush();
            }
        } catch (Exception e) {
            ProxyLog.E(TAG, "Proxy request failed: " + e);
        } finally {
            try {
                btSocket.close();
            } catch (IOException e) {
                ProxyLog.E(TAG, "Close Bluetooth socket error: " + e);
            }
        }
    }

    /** Reads up to and without the blank line that ends the request head. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last = 0;
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            // Shifting keeps only the last four bytes read. CR LF CR LF (0x0D0A0D0A) marks the end
            // of the head.
            last = (last << 8) | b;
            if (last == 0x0D0A0D0A) {
                // Subtracting 4 leaves the blank line out of the returned text.
                return new String(head.toByteArray(), 0, head.size() - 4, StandardCharsets.ISO_8859_1);
            }
        }
        throw new IOException("Request ended before its head");
    }

    private static void copy(InputStream in, OutputStream out, long limit) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // The read size is capped by the remaining limit. With a limit of 10000, the first read
        // takes up to 8192 bytes and the next up to 1808.
        while (limit > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, limit))) != -1) {
            out.write(buffer, 0, n);
            limit -= n;
        }
    }
}
