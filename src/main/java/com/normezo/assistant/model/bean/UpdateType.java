package com.normezo.assistant.model.bean;

import android.content.Context;

import com.normezo.watch.companion.device.config.FeatureConfigManager;

/**
 * Kinds of assistant update, each with the id stored in Update.type and the feature name the
 * watch reports when it can show that kind.
 */
public enum UpdateType {
    /**
     * These ids are stored in the table; changing one leaves saved rows that no longer match, and
     * valueOf throws on them.
     */
    SMS(1, "sms"),
    PIN(2, "pin"),
    EVENT(3, "event"),
    ALARM(4, "alarm");

    public final int id;
    private final String feature;

    UpdateType(int id, String feature) {
        this.id = id;
        this.feature = feature;
    }

    /**
     * Looks up by stored id rather than by name, e.g. 0 throws.
     */
    public static UpdateType valueOf(int id) {
        for (UpdateType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown UpdateType : " + id);
    }

    /**
     * Asks the current device's feature list, so false with no current device.
     */
    public boolean isDeviceSupport(Context context) {
        return FeatureConfigManager.getManager().support(context, feature);
    }
}
