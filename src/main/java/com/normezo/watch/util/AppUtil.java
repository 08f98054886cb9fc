/*
 * Static helpers that read package and device data through PackageManager and Build, and that
 * build or start intents for this app or other installed apps. The lookups catch failures, print
 * the stack trace and fall back to a default such as 0, "" or "inner" instead of throwing. The
 * launch helpers return null or do nothing when no target resolves. toApp chains getLaunchIntent
 * into startActivity.
 */
package com.normezo.watch.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class AppUtil {
    public static final String APP_PLATFORM_ANDROID = "Android";
    /**
     * Returned by getMetaDataChannel when the manifest gives no channel or the lookup fails.
     */
    public static final String DEFAULT_CHANNEL = "inner";


    /**
     * Turns an action into an explicit service intent by copying the action intent and setting the
     * package and class of a matching service as its component; returns null when no service
     * matches.
     */
    public static Intent createIntentFromAction(PackageManager packageManager, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(intent, 0);
        if (resolveInfo == null || resolveInfo.size() == 0) {
            return null;
        } else {
            String packageName = null;
            String intentName = null;
            Iterator<ResolveInfo> iterator = resolveInfo.iterator();
            // Only the first resolved service is used, so with two matches the second is ignored
            // and the result follows PackageManager's order.
            if (iterator.hasNext()) {
                ResolveInfo entry = iterator.next();
                packageName = entry.serviceInfo.packageName;
                intentName = entry.serviceInfo.name;
            }
            if (packageName == null || intentName == null) {
                return null;
            }
            ComponentName component = new ComponentName(packageName, intentName);
            Intent intentDeviceStart = new Intent(intent);
            intentDeviceStart.setComponent(component);
            return intentDeviceStart;
        }
    }

    public static Intent getLaunchIntent(@NonNull Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * Reads the HM_CHANNEL manifest meta-data string. If the app has no meta-data, info.metaData
     * is null and the exception is caught, so the result is "inner" then, as it is for an empty
     * value.
     */
    public static String getMetaDataChannel(Context context) {
        String channel = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = info.metaData.getString("HM_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(channel)) {
            channel = DEFAULT_CHANNEL;
        }
        return channel;
    }

    @NonNull
    public static String getPackageName(@Nullable Context context) {
        // A null context and a null package name both give "", so the result is never null.
        String packageName = context != null ? context.getPackageName() : null;
        if (packageName == null) {
            packageName = "";
        }
        return packageName;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * On API level 28 this gives "Android_28".
     */
    public static String getSystemVersion() {
        return "Android_" + Build.VERSION.SDK_INT;
    }

    /**
     * Returns 0 when the package is not found or the lookup throws.
     */
    public static int getUID(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(packageName, 0);
            return info.uid;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getVersionCode(Context context) {
        int verCode = 0;
        try {
            String packageName = context.getPackageName();
            verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    public static String getVersionName(Context context) {
        String verName = "";
        try {
            String packageName = context.getPackageName();
            verName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * versionName "1.2.0" and versionCode 42 give "1.2.0-42"; on failure the result is "".
     */
    public static String getVersionNameAndCode(Context context) {
        String verName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            verName = packageInfo.versionName + "-" + packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static boolean isActivityExists(@NonNull Context context, String packageName, String className) {
        Intent intent = new Intent();
        // className is appended to packageName with nothing between them, so it must start with a
        // dot: "com.a" and ".Main" resolve "com.a.Main".
        intent.setClassName(packageName, packageName + className);
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * An empty or null name gives false without a query; otherwise NameNotFoundException from
     * getPackageInfo is what maps an unknown package to false.
     */
    public static boolean isAppExists(@NonNull Context context, String packageName) {
        boolean bInstall = false;
        if (TextUtils.isEmpty(packageName)) {
            return false;
        } else {
            PackageManager packageManager = context.getPackageManager();

            try {
                packageManager.getPackageInfo(packageName, 0);
                bInstall = true;
            } catch (PackageManager.NameNotFoundException e) {
                bInstall = false;
            }

            return bInstall;
        }
    }

    public static boolean isSelf(Context context, String packageName) {
        // Compares with this app's package, ignoring case; a null context gives "", so the result
        // is false.
        return !TextUtils.isEmpty(packageName) && packageName.equalsIgnoreCase(getPackageName(context));
    }

    /**
     * Does nothing when the package has no launch intent; any exception from startActivity is
     * printed and swallowed.
     */
    public static void toApp(Context context, String packageName) {
        Intent intent = getLaunchIntent(context, packageName);
        if (intent != null) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
