package com.normezo.watch.companion.device;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.device.config.FeatureConfigManager;
import com.normezo.watch.hmwatchmanager.R;

/**
 * Questions about a device, answered from its stored info. The model names are the watch's
 * normezoModel values, one per data-source host that DeviceManager.findDeviceByDataSource knows.
 */
public class DeviceUtil {

    public static final String MODEL_HUANGHE = "huanghe";
    public static final String MODEL_EVEREST = "everest";
    public static final String MODEL_EVEREST_S = "everests";
    public static final String MODEL_QOGIR = "qogir";

    /**
     * The feature a watch names in its support list when its ROM syncs sport and health data
     * through the new channel.
     */
    public static final String FEATURE_NEW_SPORT_HEALTH_CHANNEL = "new_sport_health_channel";

    /**
     * "Watch " and the last four address digits, or an empty name without a device.
     */
    public static String getDeviceName(Context context, Device device) {
        if (device == null) {
            return "";
        }
        return context.getString(R.string.device_name, device.addressShort());
    }

    /**
     * True until the watch has reported its model and build.
     */
    public static boolean hasEmptyInfo(Device device) {
        // The device must not be null. TextUtils.isEmpty treats null as empty, so a null or empty
        // value in any of the three fields counts as missing info.
        DeviceInfo info = device.info();
        return info == null || TextUtils.isEmpty(info.getNormezoModel())
                || TextUtils.isEmpty(info.modelNumber()) || TextUtils.isEmpty(info.buildNumber());
    }

    public static boolean isModelEverest(Device device) {
        return isModel(device, MODEL_EVEREST);
    }

    public static boolean isModelEverestS(Device device) {
        return isModel(device, MODEL_EVEREST_S);
    }

    public static boolean isModelHuanghe(Device device) {
        return isModel(device, MODEL_HUANGHE);
    }

    public static boolean isModelQogir(Device device) {
        return isModel(device, MODEL_QOGIR);
    }

    public static boolean isOverseaEdition(Device device) {
        // The device must not be null here, unlike in the isModel checks.
        return device.isOverseaEdition();
    }

    /**
     * Asks the current device's loaded feature list.
     */
    public static boolean isRomSupportNewSportHealthChannel(Context context) {
        return FeatureConfigManager.getManager().support(context, FEATURE_NEW_SPORT_HEALTH_CHANNEL);
    }

    private static boolean isModel(Device device, String model) {
        // The constant comes first, so a null model simply fails. The match ignores case, so
        // "Everest" matches MODEL_EVEREST but "everests" does not.
        return device != null && device.info() != null && model.equalsIgnoreCase(device.info().getNormezoModel());
    }
}
