/*
 * Turns each ACTION_PIN broadcast into a new pin Update, which starts in sync state 1, and posts
 * it on UpdatesObservable. register attaches one receiver, filtered to that action only, to the
 * application context. A missing time extra falls back to the current time.
 */
package com.normezo.assistant.pin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.normezo.assistant.model.bean.Update;
import com.normezo.assistant.model.bean.UpdateType;
import com.normezo.assistant.updates.UpdatesObservable;

/**
 * Receives the pin broadcast (title, content and time extras) and turns it into a pin update.
 */
public class PinNotificationReceiver extends BroadcastReceiver {
    public static final String ACTION_PIN = "com.normezo.assistant.action.PIN";

    public static void register(Context context) {
        context.getApplicationContext().registerReceiver(new PinNotificationReceiver(), new IntentFilter(ACTION_PIN));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdatesObservable.post(new Update(UpdateType.PIN, intent.getStringExtra("title"),
                intent.getStringExtra("content"), intent.getLongExtra("time", System.currentTimeMillis())));
    }
}
