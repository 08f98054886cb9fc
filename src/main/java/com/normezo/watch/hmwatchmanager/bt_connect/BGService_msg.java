/*
 * For as long as the service lives, it listens to the transporter for CHANNEL. Between onCreate
 * and onDestroy, each received item's action and its data, as a Bundle, go to
 * ArrivedDataUnpackingManager. onBind returns null, so the service can be started but not bound.
 */
package com.normezo.watch.hmwatchmanager.bt_connect;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

/**
 * Listens to the watch's messages on the app's channel while it runs and hands each one, with its
 * data as a Bundle, to ArrivedDataUnpackingManager.
 */
public class BGService_msg extends Service {
    public static final String CHANNEL = "com.normezo.watch.hmwatchmanager";

    private Transporter transporter;

    /**
     * Kept in a field so that onDestroy removes the same listener object that onCreate added; a
     * new method reference would be a different object.
     */
    private final Transporter.DataListener dataListener = this::onDataReceived;

    @Override
    public void onCreate() {
        super.onCreate();
        transporter = Transporter.get(this, CHANNEL);
        transporter.connectTransportService();
        transporter.addDataListener(dataListener);
    }

    @Override
    public void onDestroy() {
        transporter.removeDataListener(dataListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onDataReceived(TransportDataItem item) {
        Log.d("BGService_msg", "Received : " + item.getAction());
        // An item without data still reaches the unpacker, with an empty Bundle in place of null.
        ArrivedDataUnpackingManager.unpacking(this, item.getAction(), item.getData() == null ? new Bundle() : item.getData().toBundle());
    }
}
