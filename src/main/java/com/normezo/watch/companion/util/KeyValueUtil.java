package com.normezo.watch.companion.util;

import android.text.TextUtils;

import com.normezo.watch.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyValueUtil {

    /**
     * The watch's settings text is one JSON object of keys and values; each value is kept as its
     * text. Anything else gives an empty map.
     */
    public static Map<String, String> toKeyValues(String text) {
        // A LinkedHashMap keeps the keys in the order json.keys() yields them.
        Map<String, String> values = new LinkedHashMap<>();
        if (TextUtils.isEmpty(text)) {
            return values;
        }
        try {
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Numbers and booleans come back as their text, so 5 gives "5".
                values.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            Log.w("KeyValueUtil", "Not key values : " + text);
            // An error part way drops what was read, so the result is all or nothing.
            values.clear();
        }
        return values;
    }
}
