package com.normezo.watch.companion.cloud.api;

import android.content.Context;

import com.normezo.watch.companion.cloud.CloudClient;

import org.json.JSONObject;

import java.util.Map;

public class UserSettingsAPI {
    public static final String PATH = "/v1/user/settings";

    /**
     * Posts the settings as one JSON object; true when the cloud took them.
     */
    public static boolean postUserSettings(Context context, Map<String, String> settings) {
        // Every value goes as a JSON string; false covers no host, a failed call and a non-2xx
        // answer.
        return CloudClient.post(PATH, new JSONObject(settings).toString());
    }
}
