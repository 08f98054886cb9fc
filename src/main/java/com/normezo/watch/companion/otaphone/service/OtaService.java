/*
 * Listens on the update's transporter channel for as long as this Service lives and turns the
 * watch's Wi-Fi update messages into screen actions. An SSID request either starts the password
 * screen or, when one is already open, is broadcast to it. Result and cancel messages are
 * broadcast to the open screen. Each broadcast is limited to this app's package.
 */
package com.normezo.watch.companion.otaphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.otaphone.InputPasswordActivity;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;

/**
 * The Service of the watch's update over the phone's Wi-Fi: the watch's request for a password
 * opens the password screen with the SSID, or shows the SSID on the screen already open; the
 * watch's result or its cancel is broadcast to that screen.
 */
public class OtaService extends Service {
    private final Transporter.DataListener listener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem item) {
            onWatchItem(item);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first so the channel's transport service is connected before the listener is
        // added.
        OtaTransportCmd.getInstance(this);
        Transporter.get(this, OtaTransportCmd.CHANNEL).addDataListener(listener);
    }

    @Override
    public void onDestroy() {
        // Removes the instance onCreate added, so the transporter stops calling a destroyed
        // service.
        Transporter.get(this, OtaTransportCmd.CHANNEL).removeDataListener(listener);
        super.onDestroy();
    }

    private void onWatchItem(TransportDataItem item) {
        String action = item.getAction();
        if (OtaTransportCmd.ACTION_REQUEST_PASSWORD.equals(action)) {
            String ssid = item.getData().getString("SSID");
            InputPasswordActivity open = ((CompanionApplication) getApplication()).getPasswordActivity();
            // A screen that is finishing or destroyed cannot take the SSID, so a new one is
            // started instead.
            if (open != null && !open.isFinishing() && !open.isDestroyed()) {
                sendBroadcast(new Intent(InputPasswordActivity.BROADCAST_SSID).setPackage(getPackageName())
                        .putExtra("intent_ssid", ssid));
            } else {
                // NEW_TASK is needed because a Service has no activity task to start into.
                startActivity(new Intent(this, InputPasswordActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("intent_ssid", ssid));
            }
        } else if (OtaTransportCmd.ACTION_WIFI_RESULT.equals(action)) {
            sendBroadcast(new Intent(InputPasswordActivity.BROADCAST_RESULT).setPackage(getPackageName()));
        } else if (OtaTransportCmd.ACTION_CANCEL_WIFI.equals(action)) {
            sendBroadcast(new Intent(InputPasswordActivity.CANCEL_WIFI_ACTION).setPackage(getPackageName()));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
