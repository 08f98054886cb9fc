/*
 * Stores app settings and flags in SharedPreferences files, with one Box per file name.
 * initDefault must run before any static accessor, because all of them go through defaultBox, the
 * "Box" file, and would dereference null otherwise; it also opens the "NoClear" file. Other files
 * are opened lazily by getBox and cached by tag. Each put or remove commits synchronously.
 * clearAll empties the default file and every cached box, but not noClearBox, which is never put
 * in the cache.
 */
package com.normezo.watch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public final class Box {
    /**
     * Boxes opened by getBox, keyed by tag; entries are never removed, and clearAll walks all of
     * them.
     */
    private static Map<String, Box> boxesByName = new HashMap<>();
    private static Box defaultBox;
    /**
     * Held outside boxesByName, so clearAll leaves this file as it is.
     */
    private static Box noClearBox;
    private SharedPreferences preferences;

    private Box() {
    }

    private Box(Context context, String tag) {
        // The tag is the preferences file name; MODE_PRIVATE keeps the file private to this app.
        this.preferences = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

    /**
     * Before initDefault the default file is skipped. Then each cached box is cleared in HashMap
     * order, and each clear is logged through Log under the tag "Box".
     */
    public static void clearAll() {
        if (defaultBox != null) {
            Log.d("Box", "Clear : Default");
            defaultBox.clear();
        }

        Iterator<Entry<String, Box>> iterator = boxesByName.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<String, Box> entry = iterator.next();
            Log.d("Box", "Clear : " + entry.getKey());
            entry.getValue().clear();
        }

    }

    /**
     * Writes 0, the value getLastSyncCenterTime returns for a missing key, so a cleared time reads
     * the same as one never set.
     */
    public static void clearLastSyncCenterTime() {
        putSyncCenterTime(0L);
    }

    /**
     * Writes 0, the default of getLastTokenSyncTime, so a cleared time reads as never set.
     */
    public static void clearLastTokenSyncTime() {
        putTokenSyncTime(0L);
    }

    /**
     * Clearing here means writing true, which is also the default of getUnlockOpenDialogDisplayed.
     */
    public static void clearUnlockOpenDialogDisplayed() {
        putUnlockOpenDialogDisplayed(true);
    }

    /**
     * Null until initDefault runs.
     */
    public static Box get() {
        return defaultBox;
    }

    public static String getAccountIdServer() {
        return defaultBox.getString("account_id_server", "");
    }

    public static String getAccountUserServer() {
        return defaultBox.getString("account_user_server", "");
    }

    /**
     * The key is the prefix plus the name: "terms" reads "page_version_terms", the key that
     * putAgreementVersion writes and removeAgreementVersion deletes.
     */
    public static String getAgreementVersion(String agreementName) {
        return defaultBox.getString("page_version_" + agreementName, "");
    }

    /**
     * Unset reads as false through the one-argument getBoolean.
     */
    public static boolean getAlipayBindStatus() {
        return defaultBox.getBoolean("AlipayBindStatus");
    }

    /**
     * Unlike most string getters here, this returns null rather than "" when unset; so do
     * getAlipayUserId, getBindingDevice and getUserInfo.
     */
    public static String getAlipayNickName() {
        return defaultBox.getString("AlipayNickName");
    }

    public static String getAlipayUserId() {
        return defaultBox.getString("AlipayUserId");
    }

    public static String getAmazfitHost() {
        return defaultBox.getString("app_amazfit_host", "");
    }

    public static String getBindingDevice() {
        return defaultBox.getString("BindingDevice");
    }

    /**
     * The caller gives the value returned when no state is stored.
     */
    public static int getBindingState(int def) {
        return defaultBox.getInt("BindingState", def);
    }

    /**
     * Returns the cached box for the tag or creates and caches one, so the context is used only on
     * the first call for a tag. A "Box" or "NoClear" tag gets a second instance over the same file
     * as defaultBox or noClearBox, and a cached "NoClear" box is emptied by clearAll.
     */
    public static Box getBox(Context context, String tag) {
        Box box = boxesByName.get(tag);
        if (box == null) {
            box = new Box(context, tag);
            boxesByName.put(tag, box);
        }

        return box;
    }

    public static boolean getContactTipDisplayed() {
        return defaultBox.getBoolean("ContactTipDisplayed", false);
    }

    /**
     * Defaults to true when unset, unlike the contact and SMS tip flags;
     * getUnlockOpenDialogDisplayed and getWatchWidgetCloseDialogDisplayed do the same.
     */
    public static boolean getDelNotiKeyWordDialogDisplayed() {
        return defaultBox.getBoolean("DelNotiKeyWordDialogDisplayed", true);
    }

    public static String getDiscoveryData() {
        return defaultBox.getString("user_discovery_ad", "");
    }

    public static String getDiscoveryPopIds() {
        return defaultBox.getString("user_discovery_pop_ids", "");
    }

    /**
     * The key is built from the contact: "x" reads "x_FeedbackContact". Returns null when unset.
     */
    public static String getFeedbackContact(String emailOrPhone) {
        return defaultBox.getString(emailOrPhone + "_" + "FeedbackContact");
    }

    public static String getGPSInfo() {
        // With nothing stored, the result is the string "0,0".
        return defaultBox.getString("gps_info", "0,0");
    }

    public static boolean getInitCloudSportSynced() {
        return defaultBox.getBoolean("InitCloudSportSynced", false);
    }

    public static boolean getInitialCloudHealthDataSynced() {
        return defaultBox.getBoolean("InitialCloudHealthDataSynced", false);
    }

    public static boolean getInitialled() {
        return defaultBox.getBoolean("Initialled");
    }

    public static String getLNTAppCode() {
        return defaultBox.getString("lnt_app_code", "");
    }

    public static String getLNTCityCode() {
        return defaultBox.getString("lnt_city_code", "");
    }

    /**
     * Stored and read as int, and -1 when unset. If the key were written as long, getInt would
     * throw ClassCastException, so putCloudHealthDataSyncTime must keep int.
     */
    public static int getLastCloudHealthDataSyncTime() {
        return defaultBox.getInt("CloudHealthDataSyncTime", -1);
    }

    /**
     * -1 when no id is stored.
     */
    public static long getLastDownloadId() {
        return defaultBox.getLong("last_download_id", -1L);
    }

    public static long getLastHealthDataSyncTime() {
        return defaultBox.getLong("HealthDataSyncTime", 0L);
    }

    public static long getLastSportDataSyncTime() {
        return defaultBox.getLong("SportDataSyncTime", 0L);
    }

    public static long getLastSyncCenterTime() {
        return defaultBox.getLong("SyncCenterTime", 0L);
    }

    public static long getLastTokenSyncTime() {
        return defaultBox.getLong("TokenSyncTime", 0L);
    }

    public static long getLastUpgradeCheckTime() {
        // 0 when unset, through the one-argument getLong.
        return defaultBox.getLong("lastUpgradeCheckTime");
    }

    /**
     * Written by putLastWatchHRTime; the key is LocalHRDataTime.
     */
    public static long getLastWatchHRDataTime() {
        return defaultBox.getLong("LocalHRDataTime", 0L);
    }

    /**
     * Int key written by putWatchHealthDataSyncTime; -1 when unset.
     */
    public static int getLastWatchHealthDataSyncTime() {
        return defaultBox.getInt("LocalHealthDataSyncTime", -1);
    }

    public static String getLoginHistory() {
        return defaultBox.getString("login_email_history", "");
    }

    public static boolean getLogined() {
        return defaultBox.getBoolean("Logined");
    }

    /**
     * Defaults to 1 when unset, as getMapType does.
     */
    public static int getMapMileStoneFlag() {
        return defaultBox.getInt("MapMileStoneType", 1);
    }

    public static int getMapType() {
        return defaultBox.getInt("MapType", 1);
    }

    public static String getMiHost() {
        return defaultBox.getString("app_mi_host", "");
    }

    public static boolean getNeedForceUpgrade() {
        return defaultBox.getBoolean("needForceUpgrade", false);
    }

    public static boolean getNeedShowNLSTip() {
        return defaultBox.getBoolean("NeedShowNLSTip", true);
    }

    public static boolean getNewUserTag() {
        return defaultBox.getBoolean("isNewUser", false);
    }

    /**
     * Null until initDefault; unlike defaultBox, this file outlives clearAll.
     */
    public static Box getNoClear() {
        return noClearBox;
    }

    public static boolean getNotifySmsTipDisplayed() {
        return defaultBox.getBoolean("notify_sms_tip", false);
    }

    /**
     * The long is boxed, so the result is -1 rather than null when unset.
     */
    public static Long getPBImperialUnconfirmedTrackId() {
        return defaultBox.getLong("pb_imperial_unconfirmed_trackid", -1L);
    }

    public static Long getPBMetricUnconfirmedTrackId() {
        return defaultBox.getLong("pb_metric_unconfirmed_trackid", -1L);
    }

    public static boolean getPBTipDisplayed() {
        return defaultBox.getBoolean("displayed_pb_tip", false);
    }

    public static String getPersonalBestInfo() {
        return defaultBox.getString("personal_best_info", "");
    }

    public static String getRunningStat() {
        return defaultBox.getString("RunningStatInfo", "");
    }

    public static boolean getSetRssiNeeded() {
        return defaultBox.getBoolean("SetRssiNeeded", false);
    }

    /**
     * Both test flags default to false through the one-argument getBoolean.
     */
    public static boolean getTestHosts() {
        return defaultBox.getBoolean("TestHosts");
    }

    public static boolean getTestMode() {
        return defaultBox.getBoolean("TestMode");
    }

    public static boolean getUnlockOpenDialogDisplayed() {
        return defaultBox.getBoolean("UnlockOpenDialogDisplayed", true);
    }

    public static long getUserAgeCheckTime() {
        return defaultBox.getLong("UserAgeCheckTime", 0L);
    }

    public static String getUserCancelRomUpdateVersion() {
        return defaultBox.getString("UserCancelRomUpdateVersion", "");
    }

    public static String getUserInfo() {
        return defaultBox.getString("UserInfo");
    }

    public static boolean getUserSavedWatchFaceSynced() {
        return defaultBox.getBoolean("UserSavedWatchFaceSyncedToWatch", false);
    }

    public static String getWatchHost() {
        return defaultBox.getString("app_watch_host", "");
    }

    public static String getWatchRandomAddress() {
        return defaultBox.getString("WatchRandomAddress", "");
    }

    public static boolean getWatchWidgetCloseDialogDisplayed() {
        return defaultBox.getBoolean("WatchWidgetCloseDialogDisplayed", true);
    }

    public static boolean getWhiteListTipDisplayed() {
        return defaultBox.getBoolean("WhiteListTipDisplayedNew", false);
    }

    /**
     * Must run before any static accessor. Calling it again replaces both instances but leaves
     * boxesByName as it is.
     */
    public static void initDefault(Context context) {
        defaultBox = new Box(context, "Box");
        noClearBox = new Box(context, "NoClear");
    }

    public static boolean isAgreeDoorPrivacy() {
        return defaultBox.getBoolean("agree_door_privacy", false);
    }

    public static boolean isShowEverestHelpCard() {
        return defaultBox.getBoolean("EverestHelpCard", true);
    }

    public static boolean isShowEverestHelpDialog() {
        return defaultBox.getBoolean("EverestHelpDialog", true);
    }

    public static void putAccountIdServer(String value) {
        defaultBox.put("account_id_server", value);
    }

    public static void putAccountUserServer(String value) {
        defaultBox.put("account_user_server", value);
    }

    public static void putAgreementVersion(String agreementName, String version) {
        defaultBox.put("page_version_" + agreementName, version);
    }

    public static void putAmazfitHost(String value) {
        defaultBox.put("app_amazfit_host", value);
    }

    public static void putBindingDevice(String value) {
        defaultBox.put("BindingDevice", value);
    }

    public static void putBindingState(int value) {
        defaultBox.put("BindingState", value);
    }

    /**
     * Writes the int key read by getLastCloudHealthDataSyncTime; the two must agree on int.
     */
    public static void putCloudHealthDataSyncTime(int value) {
        defaultBox.put("CloudHealthDataSyncTime", value);
    }

    public static void putContactTipDisplayed(boolean value) {
        defaultBox.put("ContactTipDisplayed", value);
    }

    public static void putDelNotiKeyWordDialogDisplayed(boolean value) {
        defaultBox.put("DelNotiKeyWordDialogDisplayed", value);
    }

    public static void putDiscoveryData(String value) {
        defaultBox.put("user_discovery_ad", value);
    }

    public static void putDiscoveryPopIds(String value) {
        defaultBox.put("user_discovery_pop_ids", value);
    }

    public static void putFeedbackContact(String emailOrPhone, String value) {
        defaultBox.put(emailOrPhone + "_" + "FeedbackContact", value);
    }

    public static void putGPSInfo(String info) {
        defaultBox.put("gps_info", info);
    }

    /**
     * Writes the long key read by getLastHealthDataSyncTime.
     */
    public static void putHealthDataSyncTime(long time) {
        defaultBox.put("HealthDataSyncTime", time);
    }

    /**
     * Only ever writes true, so the flag returns to false only through clear or clearAll.
     */
    public static void putInitCloudSportSynced() {
        defaultBox.put("InitCloudSportSynced", true);
    }

    public static void putInitialCloudHealthDataSynced() {
        defaultBox.put("InitialCloudHealthDataSynced", true);
    }

    public static void putInitialled(boolean value) {
        defaultBox.put("Initialled", value);
    }

    public static void putLNTAppCode(String value) {
        defaultBox.put("lnt_app_code", value);
    }

    public static void putLNTCityCode(String value) {
        defaultBox.put("lnt_city_code", value);
    }

    public static void putLastDownloadId(long id) {
        defaultBox.put("last_download_id", id);
    }

    public static void putLastUpgradeCheckTime(long value) {
        defaultBox.put("lastUpgradeCheckTime", value);
    }

    /**
     * The key is LocalHRDataTime, read back by getLastWatchHRDataTime.
     */
    public static void putLastWatchHRTime(long value) {
        defaultBox.put("LocalHRDataTime", value);
    }

    public static void putLoginHistory(String value) {
        defaultBox.put("login_email_history", value);
    }

    public static void putLogined(boolean value) {
        defaultBox.put("Logined", value);
    }

    public static void putMapMileStoneFlag(int value) {
        defaultBox.put("MapMileStoneType", value);
    }

    public static void putMiHost(String value) {
        defaultBox.put("app_mi_host", value);
    }

    public static void putNeedForceUpgrade(boolean value) {
        defaultBox.put("needForceUpgrade", value);
    }

    public static void putNeedShowNLSTip(boolean value) {
        defaultBox.put("NeedShowNLSTip", value);
    }

    public static void putNeedVerifyMail(String value) {
        defaultBox.put("AccountNeedVerifyMail", value);
    }

    public static void putNewUserTag(boolean value) {
        defaultBox.put("isNewUser", value);
    }

    public static void putNotifySmsTipDisplay(boolean value) {
        defaultBox.put("notify_sms_tip", value);
    }

    public static void putPBImperialUnconfirmedTrackId(long id) {
        defaultBox.put("pb_imperial_unconfirmed_trackid", id);
    }

    public static void putPBMetricUnconfirmedTrackId(long id) {
        defaultBox.put("pb_metric_unconfirmed_trackid", id);
    }

    public static void putPBTipDisplayed(boolean value) {
        defaultBox.put("displayed_pb_tip", value);
    }

    public static void putPersonalBestInfo(String info) {
        defaultBox.put("personal_best_info", info);
    }

    public static void putRunningStat(String info) {
        defaultBox.put("RunningStatInfo", info);
    }

    public static void putSetRssiNeeded(boolean value) {
        defaultBox.put("SetRssiNeeded", value);
    }

    /**
     * Read back by getLastSportDataSyncTime as long, default 0.
     */
    public static void putSportDataSyncTime(long time) {
        defaultBox.put("SportDataSyncTime", time);
    }

    /**
     * clearLastSyncCenterTime calls this with 0.
     */
    public static void putSyncCenterTime(long value) {
        defaultBox.put("SyncCenterTime", value);
    }

    public static void putTestHosts(boolean value) {
        defaultBox.put("TestHosts", value);
    }

    public static void putTestMode(boolean value) {
        defaultBox.put("TestMode", value);
    }

    public static void putTokenSyncTime(long time) {
        defaultBox.put("TokenSyncTime", time);
    }

    public static void putUnlockOpenDialogDisplayed(boolean value) {
        defaultBox.put("UnlockOpenDialogDisplayed", value);
    }

    public static void putUserAgeCheckTime(long value) {
        defaultBox.put("UserAgeCheckTime", value);
    }

    public static void putUserCancelRomUpdateVersion(String value) {
        defaultBox.put("UserCancelRomUpdateVersion", value);
    }

    public static void putUserInfo(String value) {
        defaultBox.put("UserInfo", value);
    }

    public static void putUserSavedWatchFaceSynced(boolean value) {
        defaultBox.put("UserSavedWatchFaceSyncedToWatch", value);
    }

    /**
     * Int value read back by getLastWatchHealthDataSyncTime; both sides must stay int.
     */
    public static void putWatchHealthDataSyncTime(int value) {
        defaultBox.put("LocalHealthDataSyncTime", value);
    }

    public static void putWatchHost(String value) {
        defaultBox.put("app_watch_host", value);
    }

    public static void putWatchRandomAddress(String value) {
        defaultBox.put("WatchRandomAddress", value);
    }

    public static void putWatchWidgetCloseDialogDisplayed(boolean value) {
        defaultBox.put("WatchWidgetCloseDialogDisplayed", value);
    }

    public static void putWhiteListTipDisplayed(boolean value) {
        defaultBox.put("WhiteListTipDisplayedNew", value);
    }

    /**
     * After removal getAgreementVersion returns "" again.
     */
    public static void removeAgreementVersion(String agreementName) {
        defaultBox.remove("page_version_" + agreementName);
    }

    public static void setAgreeDoorPrivacy(boolean value) {
        defaultBox.put("agree_door_privacy", value);
    }

    public static void setAlipayBindStatus(boolean isBind) {
        defaultBox.put("AlipayBindStatus", isBind);
    }

    public static void setAlipayNickName(String value) {
        defaultBox.put("AlipayNickName", value);
    }

    public static void setAlipayUserId(String value) {
        defaultBox.put("AlipayUserId", value);
    }

    public static void setMapType(int type) {
        defaultBox.put("MapType", type);
    }

    public static void setShowEverestHelpCard(boolean value) {
        defaultBox.put("EverestHelpCard", value);
    }

    public static void setShowEverestHelpDialog(boolean value) {
        defaultBox.put("EverestHelpDialog", value);
    }

    /**
     * Removes every key in this box's file and commits before returning.
     */
    public void clear() {
        Editor editor = this.preferences.edit();
        editor.clear();
        editor.commit();
    }

    public boolean contains(String key) {
        return this.preferences.contains(key);
    }

    /**
     * Missing keys give false here; the one-argument getInt and getLong give 0 and getString gives
     * null. A key stored under another type makes SharedPreferences throw ClassCastException.
     */
    public boolean getBoolean(String key) {
        return this.preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return this.preferences.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return this.preferences.getInt(key, defValue);
    }

    public long getLong(String key) {
        return this.preferences.getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return this.preferences.getLong(key, defValue);
    }

    public String getString(String key) {
        return this.preferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return this.preferences.getString(key, defValue);
    }

    /**
     * Each put opens its own editor and commits it synchronously, so each call in a run of puts
     * writes separately and the value is stored before the call returns.
     */
    public void put(String key, int value) {
        Editor editor = this.preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void put(String key, long value) {
        Editor editor = this.preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void put(String key, String value) {
        Editor editor = this.preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void put(String key, boolean value) {
        Editor editor = this.preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Commits even when the key is absent; the file is unchanged then.
     */
    public void remove(String key) {
        Editor editor = this.preferences.edit();
        editor.remove(key);
        editor.commit();
    }
}
