package com.normezo.watch.companion.otaphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Service of the watch's update over the phone's Wi-Fi.
 */
public class OtaService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
