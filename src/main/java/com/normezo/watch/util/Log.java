/*
 * Routes every log call through log(), which checks the shared Settings level. CONSOLE_ONLY and
 * FULL print through android.util.Log, FILE_ONLY and FULL append a timestamped line to the
 * configured file, and NONE writes nothing. The Throwable overloads first flatten the stack trace
 * into the message text. The Settings fields are volatile, so a change made on any thread is seen
 * by the next call.
 */
package com.normezo.watch.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logging facade: writes to the console through android.util.Log and, when the level
 * asks for it, appends the same line to the log file set in {@link #settings()}.
 */
public final class Log {

    public enum LogLevel {
        NONE, CONSOLE_ONLY, FILE_ONLY, FULL
    }

    public static final class Settings {
        /**
         * Console output is on by default. File output stays off until a file-writing level and a
         * file are both set.
         */
        private volatile LogLevel logLevel = LogLevel.CONSOLE_ONLY;
        private volatile File logFile;

        public LogLevel getLogLevel() {
            return logLevel;
        }

        public void setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
        }

        public void setLogFile(File logFile) {
            this.logFile = logFile;
        }
    }

    private static final Settings SETTINGS = new Settings();

    private Log() {
    }

    public static Settings settings() {
        return SETTINGS;
    }

    public static void v(String tag, String msg) {
        log(android.util.Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(android.util.Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(android.util.Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(android.util.Log.WARN, tag, msg);
    }

    public static void w(String tag, Throwable tr) {
        log(android.util.Log.WARN, tag, stackTrace(tr));
    }

    /**
     * msg is a format string for args, so a literal % in msg must be written as %% or
     * String.format throws.
     */
    public static void w(String tag, String msg, Throwable tr, Object... args) {
        log(android.util.Log.WARN, tag, String.format(msg, args) + '\n' + stackTrace(tr));
    }

    public static void e(String tag, String msg) {
        log(android.util.Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(android.util.Log.ERROR, tag, msg + '\n' + stackTrace(tr));
    }

    /**
     * Logged at DEBUG as the message and the JSON text joined by one space, with no reformatting.
     */
    public static void json(String tag, String msg, String json) {
        log(android.util.Log.DEBUG, tag, msg + " " + json);
    }

    private static String stackTrace(Throwable tr) {
        StringWriter sw = new StringWriter();
        tr.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private static void log(int priority, String tag, String msg) {
        // Level and file are each read once, so a concurrent settings change cannot make one call
        // use both an old and a new value of the same field.
        LogLevel level = SETTINGS.logLevel;
        if (level == LogLevel.CONSOLE_ONLY || level == LogLevel.FULL) {
            android.util.Log.println(priority, tag, msg);
        }
        File file = SETTINGS.logFile;
        if ((level == LogLevel.FILE_ONLY || level == LogLevel.FULL) && file != null) {
            // The time is taken before the lock, so it records when the call was made rather than
            // when the file became free.
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // Locking on SETTINGS keeps lines from concurrent threads whole. The file is opened in
            // append mode and closed again for every line.
            synchronized (SETTINGS) {
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.write(time + " " + tag + ": " + msg + "\n");
                } catch (IOException e) {
                    // A write failure goes straight to android.util.Log, so reporting it cannot
                    // re-enter this method.
                    android.util.Log.w("Log", "Cannot write " + file, e);
                }
            }
        }
    }
}
