package com.normezo.watch.companion.usersettings;

import android.content.Context;

import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

import java.util.Map;

/**
 * Keeps the watch's user settings on the phone: their values in the "User-Settings" box, and the
 * keys not yet synced to the cloud in the "User-Settings-Unsynced" box.
 */
public class UserSettingsManager {
    private static final String TAG = "UserSettings-Manager";
    private static UserSettingsManager instance;

    private final Context context;

    private UserSettingsManager(Context context) {
        this.context = context;
    }

    /**
     * The first call's application context is used from then on.
     */
    public static UserSettingsManager getManager(Context context) {
        if (instance == null) {
            instance = new UserSettingsManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores the values, each marked not yet synced.
     */
    public void addAll(Map<String, String> settings) {
        Log.d(TAG, "Add : " + settings);
        Box values = Box.getBox(context, "User-Settings");
        Box unsynced = Box.getBox(context, "User-Settings-Unsynced");
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
            // Every key written is flagged, even when its value is unchanged, so it goes to the
            // cloud again.
            unsynced.put(entry.getKey(), true);
        }
    }

    /**
     * Only the keys are used. The values passed are not compared with the stored ones.
     */
    public void updateToSynced(Map<String, String> settings) {
        Log.d(TAG, "Synced : " + settings.keySet());
        Box unsynced = Box.getBox(context, "User-Settings-Unsynced");
        for (String key : settings.keySet()) {
            // Only the flag goes. The value stays in "User-Settings".
            unsynced.remove(key);
        }
    }
}
