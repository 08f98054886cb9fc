/*
 * Routes app analytics calls to up to two third-party SDKs, Umeng's MobclickAgent and Xiaomi's
 * MiStatInterface, behind one static facade. A config call sets shared static flags (master
 * switch, per-SDK switches, debug logging) and keeps a weak reference to a context. Every later
 * session, page, event and error call checks those flags and forwards to whichever SDKs are on.
 * MiStat calls are wrapped so their exceptions are printed and swallowed. Two helpers build a
 * device-identity JSON string and fetch MiStat's device id.
 */
package com.normezo.watch.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.BuildSetting;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds only static state and static methods. Its flags start out all on, so calls made before any
 * config call still reach both SDKs, but the overloads that rely on the stored context do nothing
 * until config has run.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    /**
     * Event ids are passed unchanged as the event id to both SDKs. Their string values, not the
     * Java names, are what the dashboards see, so renaming a value splits the history of that
     * event.
     */
    public static final String EVENT_OPEN_WEB_PAGE = "open_web_page";

    public static final String EVENT_LAUNCH_AD = "launch_ad";
    public static final String EVENT_LAUNCH_DEFAULT = "launch_default";
    public static final String EVENT_LAUNCH_OPEN = "launch_open";
    public static final String EVENT_BIND_SUCCESSFUL = "BindSuccess";
    public static final String EVENT_BIND_TIME_OUT = "bind_time_out";
    public static final String EVENT_BIND_FAILED = "bind_failed";
    public static final String EVENT_BIND_START_RESTORE = "bind_start_restore";
    public static final String EVENT_PAIR_CONFIRM = "PairPopupOk";
    public static final String EVENT_PAIR_CANCEL = "PairPopupCancel";

    public static final String EVENT_SCAN_QR = "ScanCode";

    public static final String EVENT_SCAN_QR_FAILED = "scan_qr_failed";
    public static final String EVENT_SCAN_QR_SUCCESS = "scan_qr_successful";

    public static final String EVENT_PAIR_FAILED = "PairingFailed";
    public static final String EVENT_PAIR_SUCCESSFUL = "PairingSuccess";

    public static final String EVENT_NOTI_SWITCH_STATE_CHANGED = "noti_switch_changed";

    public static final String EVENT_REBIND = "BindFailedRestart";

    public static final String EVENT_TURN_WEATHER_SWITCH = "DailyWeatherWarningSwitch";
    public static final String EVENT_TURN_PRE_WARNING_SWITCH = "EarlyWarningWeatherSwitch";

    public static final String EVENT_CHOOSE_WEATHER_CITY = "ReplaceCity";
    public static final String EVENT_CHOOSE_TEMPERATURE_UNIT = "TemperatureUnit";

    public static final String EVENT_LOGIN_ERROR = "LoginError";
    public static final String EVENT_DRAG_SORT_APP = "DragSortAPP";
    public static final String EVENT_ASK_NOTI_PERMISSION = "NotificationAuthorityOpen";
    public static final String EVENT_GUILD_START_BIND = "GuideStartBound";
    public static final String EVENT_BIND_LATER = "GuideNoBound";
    public static final String EVENT_BIND_FAILED_CONFIRM = "ScanFailKnow";
    public static final String EVENT_UPGRADE_CONFIRMED = "AppUpgradeNow";
    public static final String EVENT_UPGRADE_LATER = "AppUpgradeLater";
    public static final String EVENT_CANCEL_RESTORE = "RestoreBackupPopupNo";
    public static final String EVENT_CONFIRM_RESTORE = "RestoreBackupPopupOk";

    public static final String EVENT_CANCEL_SCAN = "ScanReturn";

    public static final String EVENT_LOGIN_WECHAT_ACCOUNT = "LoginForWeChat";
    public static final String EVENT_LOGIN_MI_ACCOUNT = "LoginForXiaomi";

    public static final String EVENT_FORCE_LOGGED_OUT_CONFIRM = "LogOutPopupKnow";
    public static final String EVENT_LOGOUT_CONFIRM = "LogOutNoticeKnow";

    public static final String EVENT_FEEDBACK_CLICKED = "MeSubmitFeedback";

    public static final String EVENT_SPORT_SETTING = "SportSetting";
    public static final String EVENT_WATCH_FACE_CLICKED = "WatchFace";
    public static final String EVENT_RESORT_RUNNING_ICON = "DragRunningListItem";
    public static final String EVENT_RESORT_SKIING_ICON = "DragSkiingListItem";
    public static final String EVENT_RESORT_ELLIPTICAL_ICON = "DragEllipticalListItem";
    public static final String EVENT_RESORT_INDOOR_RUN_ICON = "DragIndoorRunListItem";
    public static final String EVENT_RESORT_INDOOR_SWIM_ICON = "DragIndoorSwimListItem";
    public static final String EVENT_RESORT_OUTDOOR_RIDING_ICON = "DragOutdoorRidingListItem";
    public static final String EVENT_RESORT_OUTDOOR_SWIM_ICON = "DragOutdoorSwimListItem";
    public static final String EVENT_RESORT_SOCCER_ICON = "DragSoccerListItem";
    public static final String EVENT_RESORT_WALKING_ICON = "DragWalkingListItem";
    public static final String EVENT_RESORT_TENNIS_ICON = "DragTennisListItem";
    public static final String EVENT_RESORT_CROSSING_COUNTRY_ICON = "DragCrossingCountryListItem";
    public static final String EVENT_RESORT_CLIMB_MOUNTAINS_ICON = "DragClimbMountainsListItem";

    public static final String EVENT_UNBIND = "UnbindWatch";
    public static final String EVENT_UNBIND_CONFIRM = "ContinueUnbindConnected";
    public static final String EVENT_CANCEL_UNBIND = "CancelUnbindConnected";

    public static final String EVENT_DISCONNECTED_UNBIND_CONFIRM = "AndroidContinueUnbindUnConnected";
    public static final String EVENT_CANCEL_DISCONNECTED_UNBIND = "AndroidCancelUnbindUnConnected";

    public static final String EVENT_SYNC_FAILED_UNBIND_CONFIRM = "DataFailContinueUnbind";
    public static final String EVENT_CONFIRM_UNBIND_NET_ERROR = "UnbindFailNoNetworkKnow";

    public static final String EVENT_FORCE_UPGRADE_CONFIRMED = "AcceptForceUpgradeNow";

    public static final String EVENT_TURN_WEATHER_WARNING_SWITCH = "turn_weather_warning_switch";

    public static final String EVENT_UPGRADE_WITHOUT_WIFI = "ContinueUpgradeUnWifi";
    public static final String EVENT_CANCEL_UPGRADE_WITHOUT_WIFI = "CancelUpgradeUnWifi";

    public static final String EVENT_NOTI_BLACK_LIST_NUM = "add_blacklist_app";
    public static final String EVENT_TOP_APP_IN_BLACK_LIST = "top_ten_blacklist_app";
    public static final String EVENT_TURN_OFF_WIDGET_SWITCH = "turn_off_widget_switch";

    public static final String EVENT_WEATHER_SETTING = "WeatherSetting";
    public static final String EVENT_WEATHER_NOTIFICATION_TEST = "WeatherNotificationTest";
    public static final String EVENT_CALL_NOTIFICATION_TEST = "CallNotificationTest";
    public static final String EVENT_ACTIVITY_UP_NOTIFICATION_TEST = "ActivityUpNotificationTest";
    public static final String EVENT_LOW_POWER_NOTIFICATION_TEST = "LowPowerNotificationTest";
    public static final String EVENT_MEDAL_NOTIFICATION_TEST = "MedalNotificationTest";
    public static final String EVENT_SEDENTARY_NOTIFICATION_TEST = "SedentaryNotificationTest";

    public static final String EVENT_CLICK_ALBUM_INTRODUCE = "AlbumIntroduce";
    public static final String EVENT_CLICK_ALBUM_ORDER = "AlbumOrder";
    public static final String EVENT_CLICK_ALBUM_DOWNLOAD = "AlbumDownload";

    public static final String EVENT_CLICK_ALBUM_PACKAGE = "AlbumPackage";
    public static final String EVENT_CLICK_ALBUM_PACKAGE_DOWNLOAD = "AlbumPackageDownload";
    public static final String EVENT_CLICK_ALBUM_PACKAGE_DOWNLOAD_COUNT_PER = "AlbumPackageDownloadCountPer";
    public static final String EVENT_CLICK_ALBUM_PACKAGE_DOWNLOAD_ALLORNOT = "AlbumPackageDownloadAllOrNot";
    public static final String EVENT_CLICK_ALBUM_PACKAGE_DOWNLOAD_NOW = "AlbumPackageDownloadNow";


    public static final String EVENT_COUNT_SCREEN_UNLOCK_SWITCH_ON = "ScreenUnlockSwitchOn";
    public static final String EVENT_COUNT_SCREEN_UNLOCK_SWITCH_OFF = "ScreenUnlockSwitchOff";
    public static final String EVENT_CLICK_SCREEN_UNLOCK = "ScreenUnlock";
    public static final String EVENT_CLICK_UNLOCK_DISTANCE = "UnlockDistance";
    public static final String EVENT_CLICK_UNLOCK_DISTANCE_NEAR = "UnlockDistanceNear";
    public static final String EVENT_CLICK_UNLOCK_DISTANCE_MIDDLE = "UnlockDistanceMiddle";
    public static final String EVENT_CLICK_UNLOCK_DISTANCE_FAR = "UnlockDistanceFar";
    public static final String EVENT_CLICK_UNLOCK_INVALID_HELP = "UnlockInvalidHelp";

    public static final String EVENT_MAIN_PAGE_WATCH_FACE_CLICKED = "HomeWatchFace";

    public static final String EVENT_CLICK_HEIGHT = "Height";
    public static final String EVENT_CLICK_WEIGHT = "Weight";
    public static final String EVENT_CLICK_GENDER = "Gender";
    public static final String EVENT_CLICK_BIRTHDAY = "Birthday";
    public static final String EVENT_CLICK_NICK_NAME = "Nickname";
    public static final String EVENT_CLICK_AVATAR = "HeadPortrait";

    public static final String EVENT_CLICK_SYNC_START = "SyncDataStart";
    public static final String EVENT_CLICK_SYNC_RETRY = "SyncDataRetry";

    public static final String EVENT_CLICK_SEARCH_HISTORY = "SearchForHistory";
    public static final String EVENT_CLICK_CLEAN_SEARCH_HISTORY = "CleanSearchHistory";

    public static final String EVENT_CLICK_DOWNLOAD_SEARCH_SOUND = "DownloadSearchSound";
    public static final String EVENT_CLICK_INSERT_SEARCH_ALBUM = "InsertSearchAlbum";

    public static final String EVENT_CLICK_SECONDARY_CATEGORY = "SecondaryCategory";
    public static final String EVENT_CLICK_SEARCH = "SearchForInformation";

    public static final String EVENT_CLICK_XIMALAYA_INSETTINGS = "XimalayaStart";
    public static final String EVENT_CLICK_MAIN_CATEGORY = "MainCategory";

    /**
     * Master switch, checked first by most calls. The config overload that takes SDK flags sets it
     * to umeng || miStat, so it turns off only when both SDKs are off.
     */
    private static boolean enabled = true;

    /**
     * Per-SDK switch for Umeng. It is checked only after the master switch, except in
     * numericPropertyEvent and propertyEvent, which do not call Umeng.
     */
    private static boolean umengEnabled = true;

    /**
     * Per-SDK switch for MiStat. numericPropertyEvent and propertyEvent read it without checking
     * the master switch, so they still record when config(false, ...) was called directly and this
     * flag was left true.
     */
    private static boolean miStatEnabled = true;

    /**
     * When true, each forwarded call is logged verbosely before it is dispatched. It only changes
     * while the master switch is on.
     */
    private static boolean debug = false;

    /**
     * Weak, so this static does not keep an Activity or other context alive. Overloads without a
     * context read it and silently drop the call if it is unset or has been cleared.
     */
    private static WeakReference<Context> contextRef;

    /**
     * Returns true only when the permission is granted. On API 23 and newer it calls
     * Context.checkSelfPermission; below that it asks PackageManager for this package.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkSelfPermission is looked up by reflection
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                // The reflective result is unboxed to int. Any failure here, such as a missing
                // method or a null context making invoke throw, is caught below and treated as not
                // granted.
                int rest = (Integer) method.invoke(context, permission);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            // This path has no catch, so a null context throws to the caller.
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Shorthand with debug off, activity duration tracking on and no channel.
     */
    public static void config(Context context, boolean umeng, boolean miStat) {
        config(context, umeng, miStat, false, true, null);
    }

    /**
     * Sets which SDK receives the calls; analytics stays on while either one does.
     */
    public static void config(Context context, boolean umeng, boolean miStat, boolean debugMode, boolean activityDurationTrack, String channel) {
        // Both flags must be stored before the delegate runs, because it reads them to decide
        // which SDKs to initialise.
        umengEnabled = umeng;
        miStatEnabled = miStat;
        // For example, config(ctx, false, true) gives enabled = true, and only MiStat is
        // initialised and receives calls. config(ctx, false, false) turns everything off.
        config(umeng || miStat, debugMode, activityDurationTrack, context, channel);
    }

    /**
     * Initialises the SDKs selected by the current per-SDK flags. Calling it with enable false
     * only clears the master switch and keeps the previous debug flag and context reference.
     */
    public static void config(boolean enable, boolean debugMode, boolean activityDurationTrack, Context context, String channel) {
        Log.d(TAG, "Config ON : " + enable + ", Debug : " + debugMode + ", CurrentChannel : " + channel);
        enabled = enable;

        if (enabled) {
            debug = debugMode;
            // Replaces any context stored by an earlier call. Passing an Activity here means the
            // stored reference clears once that Activity is collected.
            contextRef = new WeakReference<>(context);

            if (umengEnabled) {
                MobclickAgent.setDebugMode(debugMode);
                MobclickAgent.openActivityDurationTrack(activityDurationTrack);
            }

            if (miStatEnabled) {
                Log.d(TAG, "Current Channel : " + channel);
                // Initialises MiStat with the given channel, which may be null when the short
                // config overload is used. This must happen before the MiStat record calls below
                // are useful.
                MiStatInterface.initialize(context, "YOUR_MI_STAT_APP_ID", "YOUR_MI_STAT_APP_KEY", channel, false);
                BuildSetting.disableUEPChecking();
                if (debugMode) {
                    MiStatInterface.enableLog();
                }

                // MiStat's own crash capture is switched off. Errors are reported only through the
                // exception methods, which go to Umeng.
                MiStatInterface.enableExceptionCatcher(false);
            }
        }
    }

    /**
     * Call from an Activity's onResume and pair it with endSession in onPause. Umeng gets onResume
     * and MiStat gets a page start keyed by the activity.
     */
    public static void startSession(Activity activity) {
        if (enabled) {
            if (debug) {
                Log.v(TAG, "Start Session : " + activity);
            }

            if (umengEnabled) {
                MobclickAgent.onResume(activity);
            }

            if (miStatEnabled) {
                try {
                    // The null second argument leaves MiStat to choose the page name. Any
                    // exception is printed and dropped so analytics cannot break the lifecycle
                    // callback.
                    MiStatInterface.recordPageStart(activity, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counterpart of startSession. MiStat's page end takes no argument, so it closes whatever page
     * recordPageStart last opened.
     */
    public static void endSession(Activity activity) {
        if (enabled) {
            if (debug) {
                Log.v(TAG, "End Session : " + activity);
            }

            if (umengEnabled) {
                MobclickAgent.onPause(activity);
            }

            if (miStatEnabled) {
                try {
                    MiStatInterface.recordPageEnd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Named-page tracking is forwarded only to Umeng, so with only MiStat enabled this only logs
     * in debug mode. Each call should be matched by endPage with the same name.
     */
    public static void startPage(String pageName) {
        if (enabled) {
            if (debug) {
                Log.v(TAG, "Start Page : " + pageName);
            }

            if (umengEnabled) {
                MobclickAgent.onPageStart(pageName);
            }
        }
    }

    /**
     * Must use the same name as the matching startPage call so Umeng can pair the two.
     */
    public static void endPage(String pageName) {
        if (enabled) {
            if (debug) {
                Log.v(TAG, "End Page : " + pageName);
            }

            if (umengEnabled) {
                MobclickAgent.onPageEnd(pageName);
            }
        }
    }

    /**
     * Plain count event. In MiStat every event of this class is recorded under the category
     * "Event" with eventId as its key.
     */
    public static void event(Context context, String eventId) {
        if (enabled) {
            if (debug) {
                Log.v(TAG, "Event : " + eventId);
            }

            if (umengEnabled) {
                MobclickAgent.onEvent(context, eventId);
            }

            if (miStatEnabled) {
                try {
                    MiStatInterface.recordCountEvent("Event", eventId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Context-free variant that uses the context stored by config. It is dropped without notice if
     * config was never called or that context has been garbage collected.
     */
    public static void event(String eventId) {
        if (enabled && contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                event(context, eventId);
            }
        }
    }


    /**
     * Umeng receives the label directly. MiStat has no label argument, so the label is wrapped as
     * a single "Property" entry.
     */
    public static void event(Context context, String eventId, String label) {
        if (enabled) {
            if (debug) {
                Log.v(TAG, "Event : " + eventId + ", Value : " + label);
            }

            if (umengEnabled) {
                MobclickAgent.onEvent(context, eventId, label);
            }

            if (miStatEnabled) {
                // For example, event(ctx, "WatchFace", "home") sends {Property=home} to MiStat
                // under category "Event", key "WatchFace".
                HashMap<String, String> map = new HashMap<>();
                map.put("Property", label);
                try {
                    MiStatInterface.recordCountEvent("Event", eventId, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes a null property map, which makes the four-argument overload use MiStat's map-less
     * calculate event.
     */
    public static void event(Context context, String eventId, int value) {
        event(context, eventId, null, value);
    }

    /**
     * The same map instance is handed to both SDKs.
     */
    public static void event(Context context, String eventId, HashMap<String, String> m) {

        if (enabled) {
            if (debug) {
                Log.v(TAG, "Event : " + eventId + ", Properties : " + m);
            }

            if (umengEnabled) {
                MobclickAgent.onEvent(context, eventId, m);
            }

            if (miStatEnabled) {
                try {
                    MiStatInterface.recordCountEvent("Event", eventId, m);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Numeric property event is recorded only in MiStat, under category "Event", and ignores the
     * master switch and the Umeng flag.
     */
    public static void numericPropertyEvent(String eventId, long value) {
        if (miStatEnabled) {
            try {
                MiStatInterface.recordNumericPropertyEvent("Event", eventId, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * String-valued counterpart of numericPropertyEvent, with the same MiStat-only gating.
     */
    public static void propertyEvent(String eventId, String value) {
        if (miStatEnabled) {
            try {
                MiStatInterface.recordStringPropertyEvent("Event", eventId, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Valued event. Umeng gets onEventValue with the map, which may be null, and the number.
     * MiStat gets a calculate event whose value is the number.
     */
    public static void event(Context context, String eventId, HashMap<String, String> m, int value) {

        if (enabled) {
            if (debug) {
                Log.v(TAG, "Event : " + eventId + ", Properties : " + m + ", Value : " + value);
            }

            if (umengEnabled) {
                MobclickAgent.onEventValue(context, eventId, m, value);
            }

            if (miStatEnabled) {
                try {
                    // A null map picks the MiStat overload without properties. For example,
                    // event(ctx, id, 5) records value 5 with no map.
                    if (m == null) {
                        MiStatInterface.recordCalculateEvent("Event", eventId, value);
                    } else {
                        MiStatInterface.recordCalculateEvent("Event", eventId, value, m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a one-entry map from key and value and sends it as a property event. A duplicate key
     * cannot arise because only one entry is added.
     */
    public static void event(Context context, String eventId, String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        event(context, eventId, map);
    }

    /**
     * Like the key/value overload, but the count goes through the valued path, so MiStat records a
     * calculate event with that count.
     */
    public static void event(Context context, String eventId, String key, String value, int count) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        event(context, eventId, map, count);
    }

    /**
     * Duration events reach only Umeng. The label-less form delegates with a null label.
     */
    @Deprecated
    public static void startEvent(Context context, String eventId) {
        startEvent(context, eventId, null);
    }

    /**
     * Starts a Umeng timed event. A null label selects the unlabelled begin call, and endEvent
     * must later be called with the same id and label so Umeng can close it.
     */
    @Deprecated
    public static void startEvent(Context context, String eventId, String label) {
        if (enabled) {
            if (debug) {
                Log.v(TAG, "Start Event : " + eventId + ", Value : " + label);
            }

            if (umengEnabled) {
                if (label == null) {
                    MobclickAgent.onEventBegin(context, eventId);
                } else {
                    MobclickAgent.onEventBegin(context, eventId, label);
                }
            }
        }
    }

    @Deprecated
    public static void endEvent(Context context, String eventId) {
        endEvent(context, eventId, null);
    }

    /**
     * Closes the timed event opened by startEvent. The label must match, null included, because
     * null and non-null labels use different Umeng calls.
     */
    @Deprecated
    public static void endEvent(Context context, String eventId, String label) {
        if (enabled) {
            if (debug) {
                Log.v(TAG, "End Event : " + eventId + ", Value : " + label);
            }

            if (umengEnabled) {
                if (label == null) {
                    MobclickAgent.onEventEnd(context, eventId);
                } else {
                    MobclickAgent.onEventEnd(context, eventId, label);
                }
            }
        }
    }

    /**
     * Errors are reported only to Umeng. MiStat has no error path here, and its own catcher is
     * disabled in config.
     */
    public static void exception(Context context, Throwable e) {
        if (enabled && umengEnabled) {
            MobclickAgent.reportError(context, e);
        }
    }

    public static void exception(Context context, String e) {
        if (enabled && umengEnabled) {
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * Context-free variant using the stored context, and dropped silently when none is available.
     */
    public static void exception(Throwable e) {
        if (enabled && contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                exception(context, e);
            }
        }
    }

    /**
     * Reports only the master switch. It can be true while one of the two SDKs is off.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Builds a JSON string with "mac" and "device_id" keys. device_id is the telephony id if
     * READ_PHONE_STATE is granted, else the MAC, else ANDROID_ID. Any failure along the way is
     * printed and null is returned.
     */
    public static String getUmengDeviceInfo(Context context) {
        String result = null;
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String deviceId = null;
            // Without the permission, getDeviceId is never called and deviceId stays null, which
            // moves on to the fallbacks.
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                deviceId = tm.getDeviceId();
            }
            String mac = null;
            FileReader fstream = null;
            // The MAC is read from the wlan0 interface file first. If that file is missing, eth0
            // is tried. If eth0 is missing too, that FileNotFoundException goes to the outer catch
            // and the method returns null.
            try {
                fstream = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException e) {
                if (fstream == null) {
                    fstream = new FileReader("/sys/class/net/eth0/address");
                }
            }
            // Only the first line of the file is kept as the MAC. A read error leaves mac null,
            // which the fallbacks below treat as empty.
            if (fstream != null) {
                BufferedReader in = null;
                try {
                    in = new BufferedReader(fstream, 1024);
                    mac = in.readLine();
                } catch (IOException e) {
                } finally {
                    // Both reader objects are closed separately in finally, each guarded, so one
                    // close failure does not skip the other.
                    if (fstream != null) {
                        try {
                            fstream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The key is added even when mac is null. JSONObject.put with a null value removes the
            // key, so "mac" can be absent from the result.
            json.put("mac", mac);
            // Device id falls back to the MAC address, then to ANDROID_ID
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = mac;
            }
            // Last fallback. It is reached when there is no phone-state permission, or the device
            // id is empty, and no MAC line was read.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            json.put("device_id", deviceId);

            // The string is only produced when every step succeeds. Otherwise result keeps its
            // initial null.
            result = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Delegates straight to MiStat and does not check any of the enable flags.
     */
    public static String getMiDeviceId(Context context) {
        return MiStatInterface.getDeviceID(context);
    }
}
