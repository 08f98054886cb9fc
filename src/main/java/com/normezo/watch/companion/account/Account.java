package com.normezo.watch.companion.account;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.passport.AccountManager;
import com.normezo.watch.util.I18nUtil;

/**
 * The signed-in account as the account SDK's session tells it.
 */
public final class Account {
    private Account() {
    }

    /**
     * The user id when the account signed in through the "xiaomi" provider, else null.
     */
    public static String getMIID(Context context) {
        // Any other provider gives null even when a user is signed in, unlike getUID.
        AccountManager manager = AccountManager.getDefault(context);
        return "xiaomi".equals(manager.getProvider()) ? manager.getCurrentUid() : null;
    }

    /**
     * @return null when nobody is signed in
     */
    public static String getUID(Context context) {
        return AccountManager.getDefault(context).getCurrentUid();
    }

    /**
     * Whether the account's country is outside China; false when nobody is signed in.
     */
    public static boolean isOversea(Context context) {
        String country = AccountManager.getDefault(context).getCountryCode();
        // An empty or missing country code is answered false without asking I18nUtil.
        return !TextUtils.isEmpty(country) && I18nUtil.isOversea(country);
    }
}
