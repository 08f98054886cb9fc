package com.normezo.watch.transport.httpsupport.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.normezo.watch.util.Log;

/**
 * Hears the watch connection and sync broadcasts that the app init registers it for.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action name is logged. Nothing else is done with the intent.
        Log.d("ConnectionReceiver", "Received : " + intent.getAction());
    }
}
