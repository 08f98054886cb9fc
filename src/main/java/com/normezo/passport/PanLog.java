/*
 * Writes the account SDK's debug messages to logcat. When ENABLE_LOG_FILE is true and init has set
 * the file, it also appends each message, with a millisecond timestamp, to passport.log in the
 * app's files directory.
 */
package com.normezo.passport;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log of the account SDK: to the console always, and to the file from init while
 * ENABLE_LOG_FILE is set.
 */
public class PanLog {
    private static final String TAG = "PanLog";
    public static boolean ENABLE_LOG_FILE = false;
    private static File sLogFile;

    public static void init(Context context) {
        sLogFile = new File(context.getFilesDir(), "passport.log");
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
        // The file is read once into a local, so the null check and the write use the same file
        // even if init runs in between.
        File file = sLogFile;
        if (!ENABLE_LOG_FILE || file == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Writes from several threads are serialized on the class, so lines don't interleave.
        synchronized (PanLog.class) {
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(time + " " + msg + "\n");
            } catch (IOException e) {
                Log.w(TAG, "Write log file failed", e);
            }
        }
    }
}
