/*
 * Once started through start, the service runs syncWeather through Rx.io. That method reads the
 * stored location, fetches the weather from the cloud, saves the text with WeatherManager and
 * sends it to the watch on the weather channel. When the result arrives, the service stops itself
 * by its start id, and START_NOT_STICKY keeps the system from restarting it after it is killed.
 */
package com.normezo.watch.companion.weather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.normezo.watch.companion.cloud.CloudClient;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;
import com.normezo.watch.util.Rx;

import java.nio.charset.StandardCharsets;

/**
 * Fetches the weather for the stored location ("lat,lon", Box's gps_info) from the cloud, keeps
 * it, sends it to the watch, then stops.
 */
public class WeatherService extends Service {
    private static final String TAG = "WeatherService";
    public static final String CHANNEL = "com.normezo.watch.weather";

    public static void start(Context context) {
        context.startService(new Intent(context, WeatherService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf with startId leaves the service running if a newer start command arrived in the
        // meantime.
        Rx.io(this::syncWeather).safeSubscribe(sent -> stopSelf(startId));
        return START_NOT_STICKY;
    }

    private Boolean syncWeather() {
        String location = Box.getGPSInfo();
        byte[] weather = CloudClient.get("/v1/weather?location=" + location);
        Log.d(TAG, "Weather for " + location + " : " + (weather != null));
        if (weather == null) {
            return false;
        }
        // The bytes are read as UTF-8, and that same text is both saved and sent.
        String info = new String(weather, StandardCharsets.UTF_8);
        WeatherManager.getManager(this).save(info);
        DataBundle bundle = new DataBundle();
        bundle.putString("Weather", info);
        return SyncUtil.send(Transporter.get(this, CHANNEL), CHANNEL + ".WeatherInfo", bundle);
    }
}
