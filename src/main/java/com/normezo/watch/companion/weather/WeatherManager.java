package com.normezo.watch.companion.weather;

import android.content.Context;

import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last weather fetched (a JSON object) in the "Weather" box, and its "alert" member on
 * its own, so that clearing the weather can leave the alert.
 */
public class WeatherManager {
    private static WeatherManager instance;

    private final Box box;

    private WeatherManager(Context context) {
        this.box = Box.getBox(context, "Weather");
    }

    public static synchronized WeatherManager getManager(Context context) {
        if (instance == null) {
            instance = new WeatherManager(context.getApplicationContext());
        }
        return instance;
    }

    public void save(String weather) {
        // The text is stored whether or not it parses, so whatever the cloud sent is kept.
        box.put("WeatherInfo", weather);
        try {
            String alert = new JSONObject(weather).optString("alert");
            // optString gives "" for a missing alert, and then the earlier alert is kept, not
            // cleared.
            if (!alert.isEmpty()) {
                box.put("WeatherAlert", alert);
            }
        } catch (JSONException e) {
            Log.w("Weather-Manager", "Not a JSON object : " + weather);
        }
    }

    public void cleanSavedWeatherInfoExceptAlert() {
        // "WeatherAlert" stays.
        box.remove("WeatherInfo");
    }
}
