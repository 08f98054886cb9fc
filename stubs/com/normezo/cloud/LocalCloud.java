// Stands for the vendor cloud (user settings, health and sport upload, weather, AGPS data), which
// can't be had here: a small local HTTP server that keeps what is sent to a path and serves it back.
package com.normezo.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST or PUT to a path keeps the body (answer 200); GET of the path serves it back (404 when
 * nothing was kept). A path is the request's path and query. {@link #answer} makes a path answer
 * a given status instead, with no body. Point the app at {@link #url()} through Box's
 * "app_watch_host" setting.
 */
public class LocalCloud {
    private final HttpServer server;
    private final Map<String, byte[]> kept = new ConcurrentHashMap<>();
    private final Map<String, Integer> answers = new ConcurrentHashMap<>();

    private LocalCloud(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts a server on a free port of the loopback address.
     */
    public static LocalCloud start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        LocalCloud cloud = new LocalCloud(server);
        server.createContext("/", cloud::handle);
        server.start();
        return cloud;
    }

    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort();
    }

    public void put(String path, String body) {
        kept.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public void put(String path, byte[] body) {
        kept.put(path, body);
    }

    public String get(String path) {
        byte[] body = kept.get(path);
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }

    public void answer(String path, int status) {
        answers.put(path, status);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            path += "?" + query;
        }
        String method = exchange.getRequestMethod();
        byte[] body = readAll(exchange.getRequestBody());
        int status;
        byte[] out = null;
        if (answers.containsKey(path)) {
            status = answers.get(path);
        } else if ("POST".equals(method) || "PUT".equals(method)) {
            kept.put(path, body);
            status = HttpURLConnection.HTTP_OK;
        } else {
            out = kept.get(path);
            status = out == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK;
        }
        System.out.println("LocalCloud " + method + " " + path + " : " + status);
        exchange.sendResponseHeaders(status, out == null ? -1 : out.length);
        if (out != null) {
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
