package com.normezo.assistant.event;

/**
 * Posted on RxBus when the updates of a type changed; type 0 after the watch took an answer.
 */
public class UpdateRefreshEvent {
    /**
     * An UpdateType id from 1 to 4, or 0, which matches no type.
     */
    public int type;

    public UpdateRefreshEvent(int type) {
        this.type = type;
    }
}
