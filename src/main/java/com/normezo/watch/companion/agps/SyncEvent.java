package com.normezo.watch.companion.agps;

/**
 * A step of an AGPS sync: its start (data: the offset sent from) and its finish (data: whether it
 * succeeded), always the last.
 */
public class SyncEvent {
    public static final int TYPE_START = 1;
    public static final int TYPE_FINISH = 2;

    private final int eventType;
    private final Object eventData;

    /**
     * START carries a Long offset and FINISH a Boolean, so readers cast by type.
     */
    public SyncEvent(int eventType, Object eventData) {
        this.eventType = eventType;
        this.eventData = eventData;
    }

    public int getEventType() {
        return eventType;
    }

    public Object getEventData() {
        return eventData;
    }

    @Override
    public String toString() {
        // For example "<Type : 2, Data : true>" for a successful finish.
        return "<Type : " + eventType + ", Data : " + eventData + ">";
    }
}
