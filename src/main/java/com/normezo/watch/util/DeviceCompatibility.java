/*
 * Answers questions about the running device (its reported brand or model, its API level, and
 * whether a ROM system property is set) and applies status bar icon styling. Brand checks compare
 * AppUtil's brand and model strings ignoring case, while ROM detection reads a system property
 * through reflection. The status bar calls pass one flag to several helpers in a fixed order.
 */
package com.normezo.watch.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class DeviceCompatibility {
    private DeviceCompatibility() {
    }

    /**
     * Calls the static get(String) of the hidden SystemProperties class through reflection; the
     * receiver given to invoke is ignored for a static method. Any failure, such as the class or
     * method being absent, prints the stack trace and yields an empty string.
     */
    static String getSystemProperty(Context context, String propName) {
        String line = "";
        try {
            Class<?> cls = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method m = cls.getMethod("get", new Class[]{String.class});
            return (String) m.invoke(cls, new Object[]{propName});
        } catch (Exception ex) {
            ex.printStackTrace();
            return line;
        }
    }

    /**
     * A null brand is checked explicitly here because equalsIgnoreCase is called on the brand
     * itself, unlike the later checks that call it on the literal.
     */
    private static boolean isOppoOrVivoPhone() {
        String brand = AppUtil.getPhoneBrand();
        if (brand == null) {
            return false;
        }
        if (brand.equalsIgnoreCase("oppo") || brand.equalsIgnoreCase("vivo")) {
            return true;
        }
        return false;
    }

    public static boolean isHuaWeiPhone() {
        String brand = AppUtil.getPhoneBrand();
        boolean isHuaWei = false;
        if (!TextUtils.isEmpty(brand)) {
            isHuaWei = brand.equalsIgnoreCase("Huawei") || brand.equalsIgnoreCase("Honor");
        }
        Log.d("DeviceCompatibility", "PhoneBrand : " + brand + ", IsHuawei : " + isHuaWei);
        return isHuaWei;
    }

    public static boolean isOppoPhone() {
        String brand = AppUtil.getPhoneBrand();
        boolean bIsOppo = "oppo".equalsIgnoreCase(brand);
        Log.d("DeviceCompatibility", "PhoneBrand : " + brand + ", IsOppo : " + bIsOppo);
        return bIsOppo;
    }

    public static boolean isSamsungPhone() {
        return "samsung".equalsIgnoreCase(AppUtil.getPhoneBrand());
    }

    public static boolean isSupportWatch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean isSupportSystemWindow(Context context) {
        // True only when the API level is below 23 and the phone matches none of the brand or ROM
        // checks, so it is false on any device at API 23 or later.
        return (isOppoOrVivoPhone() || isHuaWeiPhone() || MIUI.isMIUI(context) || isM()) ? false : true;
    }

    public static boolean isSupportUnlockScreen(Context context) {
        return MIUI.isMIUI(context);
    }

    public static boolean isKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLetvPhone() {
        String model = AppUtil.getPhoneModel();
        String brand = AppUtil.getPhoneBrand();
        Log.d("DeviceCompatibility", "model: " + model + " , brand: " + brand);
        // Both strings must be non-null even though either one alone can match; the brand test
        // ignores case, while the model test is a case-sensitive substring search.
        return (brand == null || model == null || (!brand.equalsIgnoreCase("letv") && !model.contains("Letv"))) ? false : true;
    }

    public static void setStatusBarDarkMode(Activity activity, boolean bDarkMode) {
        setLightStatusBar(activity, bDarkMode);
    }

    /**
     * Runs the ROM-specific helper only when the ROM property is present, then always tries the
     * reflective window flag and the generic helper, and adds the flag helper only when bDarkMode
     * is true.
     */
    public static void setLightStatusBar(Activity activity, boolean bDarkMode) {
        if (MIUI.isMIUI(activity)) {
            MiuiStatusBarHelper.setLightStatusBar(activity, bDarkMode);
        }
        MIUI.setLightStatusBar(activity, bDarkMode);
        StatusBarLightHelper.setLightStatusBar(activity, bDarkMode);
        if (bDarkMode) {
            StatusBarLightFlagHelper.apply(activity);
        }
    }

    public static final class MIUI {
        private MIUI() {
        }

        public static boolean isMIUI(Context context) {
            return !TextUtils.isEmpty(getSystemProperty(context, "ro.miui.ui.version.name"));
        }

        /**
         * Older MIUI switches the status bar icons through its own window extra flag; a window
         * without that flag is left as it is.
         */
        public static void setLightStatusBar(Activity activity, boolean bDarkMode) {
            try {
                Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int flag = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
                Method setExtraFlags = activity.getWindow().getClass().getMethod("setExtraFlags", int.class, int.class);
                // The flag is the second argument in both cases; only the first argument switches
                // between flag and 0.
                setExtraFlags.invoke(activity.getWindow(), bDarkMode ? flag : 0, flag);
            } catch (Exception e) {
                Log.d("DeviceCompatibility", "No MIUI status bar flag : " + e);
            }
        }
    }
}
