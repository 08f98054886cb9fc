package com.normezo.watch.companion.util;

/**
 * Analytics event ids of the assistant updates.
 */
public class AppAnalyticsEvents {
    public static final String EVENT_ASSISTANT_UPDATE = "AssistantUpdate";
    public static final String EVENT_ASSISTANT_SMS = "AssistantSms";
    public static final String EVENT_ASSISTANT_PIN = "AssistantPin";
    public static final String EVENT_ASSISTANT_EVENT = "AssistantEvent";
    public static final String EVENT_ASSISTANT_ALARM = "AssistantAlarm";

    /**
     * Type ids are UpdateType's; an unknown id counts as a plain update.
     */
    public static String getEventIdByTypeId(int typeId) {
        // Ids 1 to 4 have their own event. Zero, negatives and anything above 4 give
        // EVENT_ASSISTANT_UPDATE.
        switch (typeId) {
            case 1:
                return EVENT_ASSISTANT_SMS;
            case 2:
                return EVENT_ASSISTANT_PIN;
            case 3:
                return EVENT_ASSISTANT_EVENT;
            case 4:
                return EVENT_ASSISTANT_ALARM;
            default:
                return EVENT_ASSISTANT_UPDATE;
        }
    }
}
