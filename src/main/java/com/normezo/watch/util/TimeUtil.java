package com.normezo.watch.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for logs and for the data the app shows.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    public static String formatDateTime(long millis) {
        return formatDateTime(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDateTime(long millis, String pattern) {
        // This uses the default locale and time zone, and a new formatter per call since
        // SimpleDateFormat isn't thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Seconds as H:MM:SS, or MM:SS under an hour.
     */
    public static String formatDuration(int seconds) {
        // For example, 3725 seconds gives 1:02:05, and 125 seconds gives 02:05.
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        // Locale.US keeps Western digits whatever the device locale is.
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * The given time minus now, in millis (negative when it is in the past).
     */
    public static long offsetMinusCurrentToMillis(long time, String tag) {
        long offset = time - System.currentTimeMillis();
        Log.d(tag, "Offset to now : " + offset + " ms, time : " + formatDateTime(time));
        return offset;
    }
}
