package com.normezo.watch.companion.otaphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.normezo.watch.companion.CompanionApplication;

/**
 * Acts on the password screen the application keeps: a new SSID ("intent_ssid") is shown on it,
 * the watch's result or its cancel closes it.
 */
public class WifiBroadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        InputPasswordActivity activity = ((CompanionApplication) context.getApplicationContext()).getPasswordActivity();
        // Any action but BROADCAST_SSID finishes the screen, so every extra action registered for
        // this receiver would close it too.
        if (InputPasswordActivity.BROADCAST_SSID.equals(intent.getAction())) {
            activity.onNewIntent(intent);
        } else {
            activity.finish();
        }
    }
}
