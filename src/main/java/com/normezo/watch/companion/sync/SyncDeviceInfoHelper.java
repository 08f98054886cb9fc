/*
 * Asks the watch for its device info on the companion channel, writes each answered value into the
 * current device's DeviceInfo and saves the device, then stores the watch's feature list as that
 * device's feature config and reads it back. Without a current device or without an answer,
 * nothing is changed. Once the device is saved, a JSON failure still returns false while the saved
 * info stays.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceInfo;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.device.config.FeatureConfigManager;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Asks the watch for its device info and fills the current device with it; the answer's keys are
 * DeviceInfo's stored names, and "support" lists the watch's features.
 */
public class SyncDeviceInfoHelper extends BaseSyncHelper {
    public static final String CHANNEL = "com.normezo.watch.companion";
    public static final String ACTION = "com.normezo.watch.companion.transport.DeviceInfo";

    public static SyncDeviceInfoHelper getHelper(Context context) {
        // The helper is bound to the companion channel's transporter, which onStart uses as
        // mTransporter.
        return (SyncDeviceInfoHelper) getOrCreateHelper(context, Transporter.get(context, CHANNEL), SyncDeviceInfoHelper.class);
    }

    @Override
    protected boolean onStart() {
        DeviceManager manager = DeviceManager.getManager(mContext);
        Device device = manager.getCurrentDevice();
        if (device == null) {
            return false;
        }
        // The request is empty; SyncUtil.ask waits up to its timeout for the answer on ACTION plus
        // ".Result" and gives null on a failed send or no answer.
        DataBundle answer = SyncUtil.ask(mTransporter, ACTION, new DataBundle());
        if (answer == null) {
            return false;
        }
        DeviceInfo info = device.info();
        info.setModelNumber(answer.getString("modelNumber"));
        info.setBuildNumber(answer.getString("buildNumber"));
        info.setNormezoModel(answer.getString("normezoModel"));
        info.setNormezoBuildNum(answer.getInt("normezoBuildNumber"));
        info.setBatteryLevel(answer.getInt("batteryLevel"));
        info.setStorageAvailable(answer.getLong("storageAvailable"));
        info.setStorageTotal(answer.getLong("storageTotal"));
        info.setAndroidDId(answer.getString("androidDeviceId"));
        info.setVersion(answer.getInt("v"));
        manager.save(device);
        Log.d(tag(), "Filled : " + info);

        // A missing list is stored as an empty array, so the saved config always has a support
        // member.
        String[] features = answer.getStringArray("support");
        JSONObject config = new JSONObject();
        try {
            config.put("support", new JSONArray(Arrays.asList(features != null ? features : new String[0])));
        } catch (JSONException e) {
            return false;
        }
        FeatureConfigManager.getManager().save(device, config);
        // Reads the device's config back as soon as it has been saved.
        FeatureConfigManager.getManager().load(device);
        return true;
    }
}
