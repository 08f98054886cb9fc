package com.normezo.watch.companion.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * An empty Service that keeps the app's process alive; it is started again when Wi-Fi comes back.
 */
public class DummyService extends Service {

    public static void startSchedule(Context context) {
        context.startService(new Intent(context, DummyService.class));
    }

    public static void restartDummyService(Context context) {
        // Stopping first makes the next start create the service again, instead of only delivering
        // another start command.
        context.stopService(new Intent(context, DummyService.class));
        startSchedule(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after its process is killed, with a
        // null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
