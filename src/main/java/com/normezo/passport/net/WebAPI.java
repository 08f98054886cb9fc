package com.normezo.passport.net;

import android.content.Context;

import com.normezo.passport.Configs;

import java.util.Locale;

/**
 * Addresses of the identity server, taken from Configs and its test mode.
 */
public class WebAPI {

    /**
     * Sign-in starts on the account domain's index page, registration on the identity server.
     */
    public static String getIdUrlIndex(boolean isLogin) {
        if (isLogin) {
            return Configs.isDebugMode ? Configs.ID_SERVER_INDEX_STAGING : Configs.ID_SERVER_INDEX_PRODUCT;
        }
        // Registration uses the same identity host that getIdUrl gives outside the US.
        return Configs.isDebugMode ? Configs.ID_SERVER_CN_TEST : Configs.ID_SERVER_URL;
    }

    /**
     * The context's country picks the identity server: the US one for US, else the default one.
     */
    public static String getIdUrl(Context context, String path) {
        // Only the first configured locale counts; getLocales needs API 24.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String host;
        // A country other than US, or none, gets the default host.
        if ("US".equalsIgnoreCase(locale.getCountry())) {
            host = Configs.isDebugMode ? Configs.ID_SERVER_US_TEST : Configs.ID_SERVER_US_PRODUCT;
        } else {
            host = Configs.isDebugMode ? Configs.ID_SERVER_CN_TEST : Configs.ID_SERVER_URL;
        }
        // Plain concatenation: no separator is added between host and path.
        return host + path;
    }
}
