package com.normezo.passport.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.normezo.passport.entity.LoginInfo;

/**
 * Keeps the signed-in account's LoginInfo as JSON in the SDK's preferences.
 */
public class Keeper {
    private static final String PREFS = "passport_user";
    private static final String KEY_LOGIN_INFO = "login_info";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A null info clears it.
     *
     * @return whether it was written
     */
    public static boolean setLoginInfo(Context context, LoginInfo info) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (info == null) {
            // Removes the key, so getLoginInfo then returns null.
            editor.remove(KEY_LOGIN_INFO);
        } else {
            editor.putString(KEY_LOGIN_INFO, new Gson().toJson(info));
        }
        // commit blocks until written; false means nothing was stored.
        return editor.commit();
    }

    /**
     * @return null if not login
     */
    public static LoginInfo getLoginInfo(Context context) {
        String json = prefs(context).getString(KEY_LOGIN_INFO, null);
        try {
            // Malformed stored JSON reads as not signed in instead of throwing.
            return json == null ? null : new Gson().fromJson(json, LoginInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
