/*
 * Holds build-time flags in public statics, which this class never assigns, and derives region,
 * debug and test answers from them. Some of these answers are combined with toggles stored in Box
 * and with the user's profile country or the device locale. Region checks prefer the profile
 * country and fall back to the locale when it is empty. configAnalytics and enableLogToFile apply
 * these answers to Analytics and to the Log level.
 */
package com.normezo.watch.companion.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.normezo.watch.companion.account.UserInfoManager;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceUtil;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.AppUtil;
import com.normezo.watch.util.Box;
import com.normezo.watch.util.I18nUtil;
import com.normezo.watch.util.Log;

public final class Config {
    /**
     * Until assigned from outside, the Strings are null and the booleans false. With a null flavor
     * every flavor check returns false.
     */
    public static String sBuildTime;
    public static String sFlavor;
    public static boolean sIsDebug;
    public static boolean sIsOversea;
    public static boolean sIsTestHosts;
    public static boolean sIsTestMode;
    public static boolean sIsTestModeBackDoorEnabled;

    private Config() {
    }

    private static boolean isInnerFlavor() {
        return "inner".equalsIgnoreCase(sFlavor);
    }

    private static boolean isStagingFlavor() {
        return "staging".equalsIgnoreCase(sFlavor);
    }

    /**
     * The first flag is true only for a non-oversea build in debug mode. The second is true only
     * when neither the user nor the build is oversea.
     */
    public static void configAnalytics(Context context, boolean debugMode) {
        Analytics.config(context, !isBuildOversea() && debugMode, !isUserOrBuildOversea(context));
    }

    /**
     * Also passes the debug flag, a constant true and the channel read from the app's manifest
     * metadata.
     */
    public static void configAnalytics(Context context, boolean isChinaBuild, boolean debugMode) {
        Analytics.config(context, !isBuildOversea() && isChinaBuild, !isUserOrBuildOversea(context), debugMode, true, AppUtil.getMetaDataChannel(context));
    }

    /**
     * Logging counts as "to file" at FILE_ONLY or FULL, and the level changes only when the
     * request differs from that. Enabling gives FULL in debug and FILE_ONLY otherwise. Disabling
     * gives CONSOLE_ONLY in debug and NONE otherwise, so a debug build keeps console output. For
     * example, a debug build at CONSOLE_ONLY with enableLog true moves to FULL.
     */
    public static void enableLogToFile(boolean enableLog) {
        boolean curEnabled = Log.settings().getLogLevel() == Log.LogLevel.FILE_ONLY || Log.settings().getLogLevel() == Log.LogLevel.FULL;
        Log.d("Config", "Enable Log to File : " + enableLog + ", Already is : " + curEnabled);
        if (enableLog != curEnabled) {
            if (enableLog) {
                Log.settings().setLogLevel(isDebug() ? Log.LogLevel.FULL : Log.LogLevel.FILE_ONLY);
            } else {
                Log.settings().setLogLevel(isDebug() ? Log.LogLevel.CONSOLE_ONLY : Log.LogLevel.NONE);
            }
        }
    }

    public static boolean isBuildOversea() {
        return sIsOversea;
    }

    public static boolean isDebug() {
        // True for a debug build, an inner or staging flavor, or active test mode.
        return sIsDebug || isInner() || isTestMode();
    }

    public static boolean isDeviceOversea(@NonNull Device device) {
        boolean isDeviceOversea = DeviceUtil.isOverseaEdition(device);
        Log.d("Config", "IsDeviceOversea : " + isDeviceOversea + ", " + device.address());
        return isDeviceOversea;
    }

    public static boolean isFlavorDev() {
        return "dev".equalsIgnoreCase(sFlavor);
    }

    public static boolean isInner() {
        // True for the inner or staging flavor. The non-short-circuit | evaluates both checks,
        // which has no other effect here.
        return isInnerFlavor() | isStagingFlavor();
    }

    public static boolean isLocaleChina(@NonNull Context context) {
        String locale = I18nUtil.getLocaleCountry(context);
        // Mainland China, Hong Kong, Macau and Taiwan all count as China here.
        boolean localeChina = "CN".equalsIgnoreCase(locale) ||
                "HK".equalsIgnoreCase(locale) ||
                "MO".equalsIgnoreCase(locale) ||
                "TW".equalsIgnoreCase(locale);
        Log.d("Config", "IsLocaleChina : " + localeChina);
        return localeChina;
    }

    public static boolean isLocaleOversea(@NonNull Context context) {
        boolean isLocaleOversea = I18nUtil.isOversea(context);
        // The only false case is a Chinese-language device whose locale I18nUtil does not mark as
        // oversea.
        if (isLocaleOversea || !I18nUtil.isZh(context)) {
            isLocaleOversea = true;
        } else {
            isLocaleOversea = false;
        }

        Log.d("Config", "IsLocaleOversea : " + isLocaleOversea);
        return isLocaleOversea;
    }

    public static boolean isLocaleUnitFahrenheit(@NonNull Context context) {
        return "US".equalsIgnoreCase(I18nUtil.getLocaleCountry(context));
    }

    /**
     * Same test as the Fahrenheit check: only the US locale counts.
     */
    public static boolean isLocaleUnitImperial(@NonNull Context context) {
        return "US".equalsIgnoreCase(I18nUtil.getLocaleCountry(context));
    }

    public static boolean isTestHosts() {
        // Either the build flag or the toggle stored in Box turns on test hosts.
        return sIsTestHosts || Box.getTestHosts();
    }

    public static boolean isTestMode() {
        // The stored toggle counts only when the back door is enabled. For example, with
        // sIsTestMode and the back door both false, a stored true still gives false.
        return sIsTestMode || (sIsTestModeBackDoorEnabled && Box.getTestMode());
    }

    public static boolean isTestModeBackDoor() {
        return sIsTestModeBackDoorEnabled;
    }

    public static boolean isUserCN(@NonNull Context context) {
        String csc = UserInfoManager.get().getCountry();

        // An empty profile country makes the check fall back to the device locale.
        boolean isUserCN = TextUtils.isEmpty(csc) ? I18nUtil.isCN(context) :I18nUtil.isCN(csc);

        Log.d("Config", "Is User CN : " + isUserCN + ", Country : " + csc);
        return isUserCN;
    }

    public static boolean isUserEU(@NonNull Context context) {
        String csc = UserInfoManager.get().getCountry();

        boolean isUserEU = TextUtils.isEmpty(csc) ? I18nUtil.isEU(context) :I18nUtil.isEU(csc);

        Log.d("Config", "Is User EU : " + isUserEU + ", Country : " + csc);
        return isUserEU;
    }

    public static boolean isUserOrBuildOversea(Context context) {
        return isUserOversea(context) || isBuildOversea();
    }

    public static boolean isUserOversea(@NonNull Context context) {
        String csc = UserInfoManager.get().getCountry();

        // Unlike the CN, EU and US checks, the fallback here is isLocaleOversea, so a device with
        // a non-Chinese language counts as oversea.
        boolean isUserOversea = TextUtils.isEmpty(csc) ? isLocaleOversea(context) : I18nUtil.isOversea(csc);

        Log.d("Config", "Is User Oversea : " + isUserOversea + ", Country : " + csc);
        return isUserOversea;
    }

    public static boolean isUserUS(@NonNull Context context) {
        String csc = UserInfoManager.get().getCountry();

        boolean isUserUS = TextUtils.isEmpty(csc) ? I18nUtil.isUS(context) : I18nUtil.isUS(csc);

        Log.d("Config", "Is User US : " + isUserUS + ", Country : " + csc);
        return isUserUS;
    }

    public static void switchTestHosts() {
        // Flips the stored value. isTestHosts() sees it on its next call.
        Box.putTestHosts(!Box.getTestHosts());
    }

    /**
     * Flips the stored toggle and returns the new value. It affects isTestMode() only while the
     * back door is enabled.
     */
    public static boolean switchTestMode() {
        boolean isTestMode = !Box.getTestMode();
        Box.putTestMode(isTestMode);
        return isTestMode;
    }
}
