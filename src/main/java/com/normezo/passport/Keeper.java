package com.normezo.passport;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.normezo.passport.entity.LoginToken;

/**
 * Cache of the last sign-in's LoginToken, kept as JSON in the SDK's preferences.
 */
public class Keeper {
    private static final String PREFS = "passport_token";
    private static final String KEY_TOKEN = "login_token";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Drops a cached token that can no longer be read (no token info), so nothing reads it later.
     */
    public static void compatCheck(Context context) {
        // Checks for the key first, so an empty cache is left alone and nothing is logged.
        if (prefs(context).contains(KEY_TOKEN)) {
            LoginToken token = getTokenCache(context);
            // Unparsable JSON also reads as null here, so it is dropped too.
            if (token == null || token.getTokenInfo() == null) {
                PanLog.d("[Keeper] drop unreadable token cache");
                setTokenCache(context, null);
            }
        }
    }

    /**
     * @return null when nothing (readable) is cached
     */
    public static LoginToken getTokenCache(Context context) {
        String json = prefs(context).getString(KEY_TOKEN, null);
        if (json == null) {
            return null;
        }
        try {
            // Fields missing from the stored JSON come back null, which is what compatCheck looks
            // for in tokenInfo.
            return new Gson().fromJson(json, LoginToken.class);
        } catch (RuntimeException e) {
            // Malformed JSON reads as no cache instead of throwing.
            return null;
        }
    }

    /**
     * A null token clears the cache.
     */
    public static boolean setTokenCache(Context context, LoginToken token) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (token == null) {
            editor.remove(KEY_TOKEN);
        } else {
            editor.putString(KEY_TOKEN, new Gson().toJson(token));
        }
        // commit rather than apply, so the result says whether the write reached storage.
        return editor.commit();
    }
}
