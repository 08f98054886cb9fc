package com.normezo.watch.companion.account;

import android.text.TextUtils;

import com.normezo.watch.util.Box;
import com.normezo.watch.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's info, which Box keeps as JSON under "UserInfo" (e.g. {"country":"DE"}).
 */
public final class UserInfoManager {
    private static final UserInfoManager sInstance = new UserInfoManager();

    private UserInfoManager() {
    }

    public static UserInfoManager get() {
        return sInstance;
    }

    /**
     * @return the user's country code, or "" when no user info is stored
     */
    public String getCountry() {
        String json = Box.getUserInfo();
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        // A stored value missing "country" gives "" just like an empty store.
        try {
            return new JSONObject(json).optString("country", "");
        } catch (JSONException e) {
            // Unparsable JSON is logged and treated as no country, never thrown to the caller.
            Log.w("UserInfoManager", "Unreadable user info", e);
            return "";
        }
    }
}
