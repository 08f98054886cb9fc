package com.normezo.watch.companion.otaphone;

import android.os.Handler;
import android.os.Message;

import com.normezo.watch.util.Log;

/**
 * Hears the password screen's outcome on the thread that makes it: 3, the password was sent to
 * the watch; 4, the watch was not connected, so it could not be told that input was cancelled.
 */
public class PasswordHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        // Codes other than 3 and 4 are ignored. Messages are handled on the Looper of the thread
        // that made this handler.
        if (msg.what == 3) {
            Log.i("PasswordHandler", "Password sent to the watch");
        } else if (msg.what == 4) {
            Log.w("PasswordHandler", "Watch not connected, password input cancelled on the phone only");
        }
    }
}
