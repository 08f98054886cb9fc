/*
 * Keeps, for each device model, the list of feature names that model supports, and answers whether
 * a given or current device supports a feature. All models' lists are stored together as one JSON
 * object string under a single key in the Box store, keyed by model name, with each entry's
 * "support" array holding the names. save merges one model's entry into that stored object, and
 * load copies one model's array into the in-memory map. support only consults the map, so a model
 * answers false until load has run for it, and a save is not seen by support until the next load.
 */
package com.normezo.watch.companion.device.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.util.ArraysUtil;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureConfigManager {

    private static final String TAG = "FeatureConfig-Manager";
    private static final String PREFS_KEY = "FeatureConfig";

    /**
     * In-memory feature lists keyed by model name; only load fills it and only clear empties it.
     */
    private Map<String, List<String>> featuresByModel = new HashMap<>();
    private static FeatureConfigManager instance;

    private FeatureConfigManager() {}

    /**
     * Creates the single shared instance on first call; the map lives as long as that instance.
     */
    public static FeatureConfigManager getManager() {
        if (instance == null) {
            instance = new FeatureConfigManager();
        }
        return instance;
    }

    public void clear() {
        featuresByModel.clear();
    }

    public void load(Device device) {
        if (device == null || TextUtils.isEmpty(device.info().getNormezoModel())) {
            Log.w(TAG, "Load <" + device + "> is Null or Model is Empty!!");
            return;
        }

        String model = device.info().getNormezoModel();
        // The model gets a fresh empty list before anything is read, so a missing, empty or
        // unparsable stored config leaves it supporting nothing rather than keeping an older list.
        List<String> features = new ArrayList<>();
        featuresByModel.put(model, features);

        String saved = readSavedConfig();
        if (!TextUtils.isEmpty(saved)) {
            try {
                JSONObject config = new JSONObject(saved);
                // Narrows to this model's entry; for example, stored {"X":{"support":["a","b"]}}
                // loaded for model X yields the list [a, b], and other models' entries are
                // ignored.
                config = config.optJSONObject(model);
                if (config != null) {
                    JSONArray array = config.optJSONArray("support");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            features.add(array.getString(i));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "Load <" + model + ">, SupportFeatures : " + ArraysUtil.toString(features));
    }

    /**
     * Reads the whole stored object, replaces or adds only this model's entry and writes it all
     * back, so other models' entries are kept; if the stored text is not valid JSON, the exception
     * is printed and nothing is written. The in-memory map is not touched.
     */
    public void save(@NonNull Device device, JSONObject config) {
        String model = device.info().getNormezoModel();
        Log.d(TAG, "Save <" + model + "> : " + config);
        String saved = readSavedConfig();
        try {
            JSONObject savedConfig;
            if (TextUtils.isEmpty(saved)) {
                savedConfig = new JSONObject();
            } else {
                savedConfig = new JSONObject(saved);
            }
            savedConfig.put(model, config);
            Box.get().put(PREFS_KEY, savedConfig.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the device that DeviceManager reports as current for this context.
     */
    public boolean support(Context context, String feature) {
        return support(DeviceManager.getManager(context).getCurrentDevice(), feature);
    }

    /**
     * Returns false for a null device, an empty model, a model never loaded, or a feature absent
     * from its list; the match is exact, by equals.
     */
    public boolean support(Device device, String feature) {
        if (device == null || TextUtils.isEmpty(device.info().getNormezoModel())) {
            Log.w(TAG, "Support <" + device + "> is Null or Model is Empty!!");
            return false;
        }

        String model = device.info().getNormezoModel();
        boolean supported = false;
        if (model != null) {
            List<String> features = featuresByModel.get(model);
            if (features != null) {
                supported = features.contains(feature);
            }
        }
        Log.d(TAG, "Support <" + model + ", " + feature + "> : " + supported);
        return supported;
    }

    /**
     * Both callers treat a null or empty result as nothing stored.
     */
    private String readSavedConfig() {
        String saved = Box.get().getString(PREFS_KEY);
        Log.d(TAG, "Read Saved : " + saved);
        return saved;
    }
}
