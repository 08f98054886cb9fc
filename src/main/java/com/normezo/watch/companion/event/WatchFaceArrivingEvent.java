package com.normezo.watch.companion.event;

/**
 * Posted when the watch's list of watch faces has changed; carries what caused it ("reply").
 */
public class WatchFaceArrivingEvent {
    public String type;

    public WatchFaceArrivingEvent(String type) {
        this.type = type;
    }
}
