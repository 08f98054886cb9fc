package com.normezo.watch.companion.agreement.util;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.util.Box;

/**
 * The user's answers to the app's agreements.
 */
public final class AgreementUtil {
    public static final String EXPERIENCE = "experience";

    private AgreementUtil() {
    }

    /**
     * The user joined the experience programme when a version of its page was agreed to.
     */
    public static boolean isExperienceAgree(Context context) {
        // Any stored version counts; the agreed version is not compared with a current one.
        return !TextUtils.isEmpty(Box.getAgreementVersion(EXPERIENCE));
    }
}
