/*
 * Requests go to the URL built by baseUrl, and only the body of a 2xx answer comes back. Anything
 * else, including exceptions, returns null. init stores the settings and the account callback, and
 * it registers a tracker that records the resumed FragmentActivity. Before init, test hosts and
 * oversea both read as false, so the root is "/cn". onFailed uses the tracked activity to report
 * 401 and 409 answers.
 */
package com.normezo.watch.companion.cloud;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.Rx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's one HTTP client for the cloud. The host is the "app_watch_host" setting in Box
 * ({@link Box#getWatchHost()}); under it the path root is "/cn" or "/oversea" by the account's
 * region, with "/test" in front when test hosts are on. With no host set every call fails.
 * An unauthorised answer (401) reaches {@link Cloud.ConfigCallBack#onUnauthed} and a login
 * conflict (409) {@link Cloud.ConfigCallBack#onMutexLogin}, with the activity in front.
 */
public class CloudClient {
    private static final String TAG = "CloudClient";
    /**
     * Used for both the connect timeout and the read timeout, so each step may take up to 15 s.
     */
    private static final int TIMEOUT_MS = 15000;

    private static ConfigCallback sConfig;
    /**
     * Package-private so that Cloud.onLoginError can reach the same callback.
     */
    static Cloud.ConfigCallBack sCallBack;
    /**
     * Written only by FrontActivityTracker and read by onFailed. It is null when no
     * FragmentActivity is resumed.
     */
    private static FragmentActivity sFrontActivity;

    /**
     * The client settings.
     */
    public interface ConfigCallback {
        boolean isLogHeadersEnabled();

        boolean isTestHosts();

        boolean isAccountOversea();

        Context getContext();
    }

    static void init(ConfigCallback config, Cloud.ConfigCallBack callBack) {
        sConfig = config;
        sCallBack = callBack;
        Context context = config.getContext();
        // Only an Application can register lifecycle callbacks. With a null context or another
        // kind, no tracker is registered, sFrontActivity stays null, and every 401 or 409 is only
        // logged.
        if (context != null && context.getApplicationContext() instanceof Application) {
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new FrontActivityTracker());
        }
    }

    public static String baseUrl() {
        String host = Box.getWatchHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        boolean test = sConfig != null && sConfig.isTestHosts();
        boolean oversea = sConfig != null && sConfig.isAccountOversea();
        return host + (test ? "/test" : "") + (oversea ? "/oversea" : "/cn");
    }

    /**
     * The answer's body, or null when the call failed or was not answered with 2xx.
     */
    public static byte[] get(String path) {
        return request("GET", path, null);
    }

    public static boolean post(String path, String json) {
        // A 2xx answer with an empty body still yields a non-null empty array, so it counts as
        // success.
        return request("POST", path, json.getBytes(StandardCharsets.UTF_8)) != null;
    }

    private static byte[] request(String method, String path, byte[] body) {
        String base = baseUrl();
        if (base == null) {
            Log.w(TAG, method + " " + path + " : no cloud host set, Abort!!");
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (body != null) {
                // setDoOutput has to be set before getOutputStream is called, and the request must
                // still be unconnected at that point.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            }
            boolean logHeaders = sConfig != null && sConfig.isLogHeadersEnabled();
            if (logHeaders) {
                // The request headers are read here, before the body is written or the response
                // code is asked for. HttpURLConnection throws IllegalStateException for
                // getRequestProperties once it has connected.
                Log.d(TAG, "Request Headers : " + connection.getRequestProperties());
            }
            if (body != null) {
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // For a GET, this call is the one that connects and sends the request.
            int code = connection.getResponseCode();
            Log.d(TAG, method + " " + connection.getURL() + " : " + code);
            if (logHeaders) {
                Log.d(TAG, "Response Headers : " + connection.getHeaderFields());
            }
            // Any status outside 200–299, such as 304 or 500, returns null. Only 401 and 409 go on
            // to the callback.
            if (code < 200 || code >= 300) {
                onFailed(code);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads in 4 KB chunks until the stream reports its end.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } catch (Exception e) {
            Log.w(TAG, method + " " + path + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, so the connection is released after success, after a bad
                // status and after an exception.
                connection.disconnect();
            }
        }
    }

    private static void onFailed(int code) {
        // The statics are copied into locals so the posted task uses the callback and activity as
        // they were when the failure happened.
        final Cloud.ConfigCallBack callBack = sCallBack;
        final FragmentActivity activity = sFrontActivity;
        if (callBack == null || (code != 401 && code != 409)) {
            return;
        }
        if (activity == null) {
            Log.w(TAG, "Answer " + code + " with no activity in front, Ignore!!");
            return;
        }
        Rx.mainThread(() -> {
            if (code == 401) {
                callBack.onUnauthed(activity);
            } else {
                // The answer tells no login time, so 0 (unknown) is passed.
                callBack.onMutexLogin(activity, 0);
            }
        });
    }

    private static class FrontActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // When the resumed activity is not a FragmentActivity, tracking is cleared rather than
            // left on an older activity.
            sFrontActivity = activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Only a pause of the tracked activity clears it. A late pause from an older activity
            // leaves a newer one in place.
            if (sFrontActivity == activity) {
                sFrontActivity = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
