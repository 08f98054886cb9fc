package com.normezo.assistant.dataexchange;

/**
 * A request from the watch, named by its action.
 */
public class Action {
    public final String name;

    /**
     * Package-private: WatchExchange makes one from each request's action string.
     */
    Action(String name) {
        this.name = name;
    }
}
