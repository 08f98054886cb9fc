/*
 * Builds the JSON extra-info strings exchanged at connection time and reads device values from
 * system properties. Both extra-info builders start from a map holding a "config" JSON object,
 * whose "support" array lists the given feature types, and both add a version entry "v" of 1; the
 * watch variant also adds an "hmModel" entry read from a system property. Property reads go
 * through reflection and yield null when the lookup fails.
 */
package com.normezo.watch.connect;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection util.
 */
public class ConnectionUtil {
    /***********************内部部分接口***********************/
    private static String getNormezoModel() {
        String res = getSystemProperty("ro.build.normezo.model");
        Log.d("Connection-Util", "Normezo Model : " + res);
        return res;
    }

    private static String getSystemProperty(String property) {
        try {
            // Reads the property by reflection through the platform's static
            // SystemProperties.get(String), so the Class object passed as the receiver is ignored;
            // any failure is printed and the method returns null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            final Method getMethod = clazz.getMethod("get", String.class);
            return (String) getMethod.invoke(clazz, property);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @NonNull
    private static Map<String, Object> buildConfigMap(String[] types) {
        Map<String, Object> config = new HashMap<String, Object>();
        JSONObject cfg = new JSONObject();
        config.put("config", cfg);
        try {
            Log.d("Connection-Util", "Support Features : " + Arrays.toString(types));
            // For types {"a","b"} the result is {"config":{"support":["a","b"]}}; null or empty
            // types leave {"config":{}}, because the empty object was put in the map before this
            // check.
            if (types != null && types.length > 0) {
                cfg.put("support", new JSONArray(Arrays.asList(types)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Returns the Device serial number.
     *
     * @return Device serial number.
     */
    public static String getNormezoSN() {
        String res = getSystemProperty("ro.sn.serial_numbers");
        Log.d("Connection-Util", "Normezo SN : " + res);
        return res;
    }
    /***********************对外公共接口***********************/

    /**
     * Returns the Phone extra info.
     *
     * @param types The Support Features.
     * @return Phone extra info.
     */
    public static String getPhoneExtraInfo(String[] types) {
        String extra = null;
        try {
            Map<String, Object> map = new HashMap<>();
            map.putAll(buildConfigMap(types));
            map.put("v", 1);
            // Any exception while building is printed and makes the method return null instead of
            // a string; key order in the JSON text is not fixed.
            extra = new JSONObject(map).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extra;
    }

    /**
     * Returns the Watch extra info.
     *
     * @param context The application context.
     * @param types    The Support Features.
     * @return Watch extra info.
     */
    public static String getWatchExtraInfo(Context context, String[] types) {
        String extra = null;
        try {
            Map<String, Object> map = new HashMap<>();
            // The model value can be null when the reflective lookup fails; as with the phone
            // variant, any exception here yields a null result.
            map.put("hmModel", getNormezoModel());
            map.putAll(buildConfigMap(types));
            map.put("v", 1);
            extra = new JSONObject(map).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extra;
    }
}
